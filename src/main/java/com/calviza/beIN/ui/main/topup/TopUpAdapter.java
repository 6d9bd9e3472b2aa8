/*
 * Renders a single-choice grid or list of top-up amounts from a shared list of TopUpItem objects,
 * where each item carries its own selected flag. On bind, each row is styled from that flag, shows
 * the item's title as the price, and shows the extra "others" label only on the last row. A tap
 * clears every flag, sets the tapped one, rebinds all rows, and then reports the position to an
 * optional OnItemSelectListener. The adapter keeps no copy of the list, so changes the caller
 * makes to the same list objects show on the next bind.
 */
package com.calviza.beIN.ui.main.topup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.TopUpItem;

import java.util.ArrayList;

public class TopUpAdapter extends RecyclerView.Adapter<TopUpAdapter.MyViewHolder> {

    /**
     * The selection state lives in these items rather than in the adapter, so whoever holds the
     * list can read which amount is selected.
     */
    private ArrayList<TopUpItem> topUpItems = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;

    public TopUpAdapter(ArrayList<TopUpItem> topUpItems) {
        this.topUpItems = topUpItems;
    }

    public ArrayList<TopUpItem> getTopUpItems() {
        return topUpItems;
    }

    public void setTopUpItems(ArrayList<TopUpItem> topUpItems) {
        this.topUpItems = topUpItems;
    }

    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_top_up, parent, false);
        return new MyViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Context context = holder.root.getContext();
        // A selected row gets the primary card color, a visible check mark and white text; the
        // else branch must reset all of these because recycled holders keep the styling of their
        // previous row.
        if (topUpItems.get(position).isSelected()) {
            holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.price.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.priceUnit.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.others.setTextColor(context.getResources().getColor(android.R.color.white));

        } else {
            holder.root.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.checkMark.setVisibility(View.GONE);
            holder.price.setTextColor(Color.parseColor("#434343"));
            holder.priceUnit.setTextColor(Color.parseColor("#434343"));
            holder.others.setTextColor(Color.parseColor("#434343"));

        }

        String price = topUpItems.get(position).getTitle();
        holder.price.setText(price);

        // The listener is set again on every bind, so it replaces the listener left on a recycled
        // holder.
        holder.root.setOnClickListener(v -> {
            // A holder whose row is being removed or not yet laid out reports NO_POSITION, and the
            // tap is ignored rather than indexing the list with -1.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Clearing before selecting keeps at most one item flagged, giving single-choice
            // behaviour.
            clearAllSelected();
            selectItem(holder.getAdapterPosition());
            // Both the old and new selected rows change color, so the whole list is rebound
            // instead of one item.
            notifyDataSetChanged();

            if (getOnItemSelectListener() != null)
                getOnItemSelectListener().onItemSelected(position);
        });

        // the last item is the "other amount" entry
        if (position == getItemCount() - 1) {
            holder.others.setVisibility(View.VISIBLE);
        } else {
            holder.others.setVisibility(View.GONE);

        }
        // An item with a null or empty title is shown as the free-entry row: price and unit are
        // hidden and the label uses other_amount; a titled item shows price and unit with
        // other_amount_1.
        if (price == null || price.isEmpty()) {
            holder.price.setVisibility(View.GONE);
            holder.others.setText(R.string.other_amount);
            holder.priceUnit.setVisibility(View.GONE);

        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.priceUnit.setVisibility(View.VISIBLE);
            holder.others.setText(R.string.other_amount_1);
        }
    }

    private void selectItem(int position) {
        topUpItems.get(position).setSelected(true);
    }

    private void clearAllSelected() {
        for (int i = 0; i < topUpItems.size(); i++) {
            topUpItems.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which setTopUpItems can set, counts as zero rows instead of throwing.
        return topUpItems != null ? topUpItems.size() : 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView root;
        public TextView price, priceUnit;
        public ImageView checkMark;
        public TextView others;

        private void initView(View v) {
            root = v.findViewById(R.id.root);
            price = v.findViewById(R.id.top_up_value);
            others = v.findViewById(R.id.others);
            checkMark = v.findViewById(R.id.check_mark);
            priceUnit = v.findViewById(R.id.price_unit);
        }

        public MyViewHolder(View view) {
            super(view);

            initView(view);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
