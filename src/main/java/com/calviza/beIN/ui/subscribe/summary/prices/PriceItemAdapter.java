/*
 * Binds a list of PriceRecord entries to a RecyclerView, inflating one price-row layout per item
 * and handing each record to PriceRecordViewHolder for display. The adapter keeps the caller's
 * list itself, so later edits to that list only show after setItems or a notify call.
 */
package com.calviza.beIN.ui.subscribe.summary.prices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

import java.util.ArrayList;

public class PriceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private  ArrayList<PriceRecord> items = new ArrayList<>();


    public PriceItemAdapter(ArrayList<PriceRecord> items) {
        this.items = items;
    }
    public ArrayList<PriceRecord> getItems() {
        return items;
    }

    public void setItems(ArrayList<PriceRecord> items) {
        this.items = items;
        // The whole list may have changed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_summary_price_record, parent, false);
        return new PriceRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PriceRecord priceRecord = items.get(position);
        // Only PriceRecordViewHolder is ever created, so this check always passes here.
        if (holder instanceof PriceRecordViewHolder) {
            ((PriceRecordViewHolder) holder).initData(priceRecord);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, possible through the constructor or setItems, is shown as zero rows.
        return items != null ? items.size() : 0;
    }
}
