/*
 * Binds a list of flexi products into cards that show each product's display name and enforce
 * single selection. The selected card gets the primary colour, white text and a visible check
 * mark. A click clears every item's flag, sets the clicked one, redraws the whole list and then
 * notifies the listener. Selection lives on the FlexiProduct objects themselves, so whoever holds
 * the same list sees the flags.
 */
package com.calviza.beIN.ui.main.topup.flexi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.FlexiProduct;

import java.util.ArrayList;

public class FlexiAdapter extends RecyclerView.Adapter<FlexiAdapter.MyViewHolder> {
    /**
     * The initial empty list is replaced by the constructor argument, which may be null;
     * getItemCount treats null as zero rows.
     */
    private ArrayList<FlexiProduct> flexiItems = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;

    public FlexiAdapter(ArrayList<FlexiProduct> flexiItems) {
        this.flexiItems = flexiItems;
    }

    public ArrayList<FlexiProduct> getFlexiItems() {
        return flexiItems;
    }

    public void setFlexiItems(ArrayList<FlexiProduct> flexiItems) {
        this.flexiItems = flexiItems;
    }

    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }


    /**
     * Receives the position of the tapped row after the selection flags have been updated and the
     * list redrawn.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView root;
        public TextView title;
        public ImageView checkMark;

        public MyViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            root = view.findViewById(R.id.root);
            title = view.findViewById(R.id.title_value);
            checkMark = view.findViewById(R.id.check_mark);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_flexi, parent, false);

        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        Context context = myViewHolder.root.getContext();
        // Both branches set the background, the check mark and the text colour, because holders
        // are recycled and would otherwise keep the previous item's styling.
        if (flexiItems.get(position).isSelected()) {
            myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            myViewHolder.checkMark.setVisibility(View.VISIBLE);
            myViewHolder.title.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            myViewHolder.checkMark.setVisibility(View.GONE);
            myViewHolder.title.setTextColor(Color.parseColor("#434343"));
        }
        String text = flexiItems.get(position).getDisplayName();
        myViewHolder.title.setText(text);
        // A new listener is attached on every bind, so it always refers to the holder's latest
        // binding.
        myViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION while the holder is being removed or the
                // data changed before layout; such clicks are ignored.
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Clearing before selecting keeps at most one item flagged. For example, if item 1
                // is selected and item 3 is tapped, item 1 is cleared, item 3 is set, and
                // notifyDataSetChanged redraws both.
                clearAllSelected();
                selectItem(myViewHolder.getAdapterPosition());
                notifyDataSetChanged();
                // The listener receives the position captured when the row was bound, not the
                // holder's current adapter position.
                if (getOnItemSelectListener() != null)
                    getOnItemSelectListener().onItemSelected(position);
            }
        });
    }

    private void selectItem(int adapterPosition) {
        flexiItems.get(adapterPosition).setSelected(true);
    }


    private void clearAllSelected() {
        for (int i = 0; i < flexiItems.size(); i++) {
            flexiItems.get(i).setSelected(false);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return flexiItems != null ? flexiItems.size() : 0;

    }
}
