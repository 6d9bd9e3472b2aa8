/*
 * Fills each row of a transfer history list from a TransferHistoryItem, showing date, name,
 * recipient, message and amount. The adapter keeps the caller's list rather than a copy, so the
 * caller must notify the adapter after changing it.
 */
package com.calviza.beIN.ui.main.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.TransferHistoryItem;

import java.util.List;

public class TransferHistoryAdapter extends RecyclerView.Adapter<TransferHistoryAdapter.MyViewHolder> {


    private List<TransferHistoryItem> historyItems;

    public TransferHistoryAdapter(List<TransferHistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_transfer_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        TransferHistoryItem item = historyItems.get(position);
        // Prepending an empty string turns any value into text, including null, which appears as
        // the word null.
        holder.dateValue.setText("" + item.getDate());
        holder.nameValue.setText("" + item.getName());
        holder.usernameValue.setText("" + item.getSendTo());
        holder.vhMessageValue.setText("" + item.getMessage());
        // The dollar sign is added as is, with no number formatting; an amount of 12.5 shows as
        // $12.5.
        holder.amountValue.setText("$" + item.getAmount());


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return historyItems != null ? historyItems.size() : 0;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView dateValue, nameValue, usernameValue, amountValue, vhMessageValue;


        public MyViewHolder(View view) {
            super(view);
            initView(view);
        }


        /**
         * Views are looked up once per holder, so binding only sets text.
         */
        private void initView(View view) {
            dateValue = view.findViewById(R.id.date_value);
            nameValue = view.findViewById(R.id.name_value);
            usernameValue = view.findViewById(R.id.username_value);
            vhMessageValue = view.findViewById(R.id.vh_message_value);
            amountValue = view.findViewById(R.id.amount_value);
        }

    }
}
