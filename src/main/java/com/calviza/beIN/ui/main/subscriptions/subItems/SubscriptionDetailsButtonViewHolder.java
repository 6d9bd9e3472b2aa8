/*
 * Holds the one text view, found by id btn, that the subscription items adapter fills with a row's
 * title, colours and click listener.
 */
package com.calviza.beIN.ui.main.subscriptions.subItems;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

public class SubscriptionDetailsButtonViewHolder extends RecyclerView.ViewHolder {
    public TextView button;

    private void initView(View itemView) {
        button = itemView.findViewById(R.id.btn);
    }

    public SubscriptionDetailsButtonViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

}
