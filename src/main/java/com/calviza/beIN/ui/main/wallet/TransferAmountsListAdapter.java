/*
 * Shows top-up amounts as cards in a RecyclerView and selects one of them by tap or from code. The
 * selection is the selected flag on each TopUpItem in the given list, so that list is changed in
 * place, and every change refreshes all rows. A tap clears every flag, sets the tapped one and
 * then calls OnItemSelectListener, while setSelectedItem does the same selection without calling
 * the listener. An item with an empty or null title is drawn as an "other amount" card instead of
 * a price.
 */
package com.calviza.beIN.ui.main.wallet;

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
import com.calviza.beIN.beans.TopUpItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter that display all TopUpItems and the ability for user to select
 * only one item.
 */
public class TransferAmountsListAdapter extends RecyclerView.Adapter<TransferAmountsListAdapter.MyViewHolder> {

    /**
     * The constructor replaces this initial list with the caller's list, keeping a reference to
     * it, not a copy.
     */
    private ArrayList<TopUpItem> topUpItems = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;

    public TransferAmountsListAdapter(ArrayList<TopUpItem> topUpItems) {
        this.topUpItems = topUpItems;
    }

    public ArrayList<TopUpItem> getTopUpItems() {
        return topUpItems;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so rows only change after the caller
     * triggers a refresh.
     */
    public void setTopUpItems(ArrayList<TopUpItem> topUpItems) {
        this.topUpItems = topUpItems;
    }

    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new vh_transfer view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_transfer, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Selects by position from code, for example to restore an earlier choice, and does not call
     * the listener; the position must be within the list or get throws.
     */
    public void setSelectedItem(int position) {
        clearAllSelected();
        selectItem(position);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Context mContext = holder.root.getContext();
        // A selected card gets the primary colour as background, a check mark and white text;
        // otherwise it gets a white background, no check mark and a fixed hex text colour.
        if (topUpItems.get(position).isSelected()) {
            holder.root.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.price.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.priceUnit.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.others.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }else{
            holder.root.setCardBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            holder.checkMark.setVisibility(View.GONE);
            holder.price.setTextColor(Color.parseColor("#767382"));
            holder.priceUnit.setTextColor(Color.parseColor("#767382"));
            holder.others.setTextColor(Color.parseColor("#767382"));
        }

        String amount = topUpItems.get(position).getTitle();
        holder.price.setText(amount);

        // A fresh listener is set on every bind, replacing the one left from the row this recycled
        // view showed before.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a view that is no longer tied to an adapter row, such as during removal
                // or before layout, are ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                clearAllSelected();
                selectItem(holder.getAdapterPosition());
                notifyDataSetChanged();

                // The listener receives the position this row was bound with.
                if (getOnItemSelectListener() != null) {
                    getOnItemSelectListener().onItemSelected(position);
                }
            }
        });

        if(position == getItemCount()-1){
            holder.others.setVisibility(View.VISIBLE);
        }else{
            holder.others.setVisibility(View.GONE);
        }

        // Runs after the last-row check and sets the others visibility again in both branches, so
        // the title decides it: an empty or null title hides price and unit and shows the
        // other-amount text, and any other title shows price and unit and hides that text.
        if(amount == null || amount.isEmpty()) {
            holder.price.setVisibility(View.GONE);
            holder.others.setVisibility(View.VISIBLE);
            holder.others.setText(R.string.other_amount_2);
            holder.priceUnit.setVisibility(View.GONE);
        }else{
            holder.price.setVisibility(View.VISIBLE);
            holder.priceUnit.setVisibility(View.VISIBLE);
            holder.others.setText(R.string.other_amount_2);
            holder.others.setVisibility(View.GONE);
        }

    }

    /**
     * Sets a single flag without clearing the others, so callers clear all flags first to keep
     * exactly one selected.
     */
    private void selectItem(int adapterPosition) {
        topUpItems.get(adapterPosition).setSelected(true);
    }

    private void clearAllSelected() {

        for (int i = 0; i < topUpItems.size(); i++) {
            topUpItems.get(i).setSelected(false);
        }
    }

    // Return the number of top-up items (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return topUpItems != null ? topUpItems.size() : 0;
    }

    // Provide a reference to the views for each data item
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public fields, read directly in onBindViewHolder.
         */
        public CardView root;
        public ImageView checkMark;
        public TextView price;
        public TextView priceUnit;
        public TextView others;

        private void initView(View view) {
            root = view.findViewById(R.id.root);
            price = view.findViewById(R.id.top_up_value);
            others = view.findViewById(R.id.others);
            checkMark = view.findViewById(R.id.check_mark);
            priceUnit = view.findViewById(R.id.price_unit);
        }

        public MyViewHolder(View v) {
            super(v);
            initView(v);
        }
    }

    /**
     * Notified after a tap has already updated the flags and refreshed the list.
     */
    public interface OnItemSelectListener {

        void onItemSelected(int position);
    }
}
