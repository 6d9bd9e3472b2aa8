/*
 * Holds the three text views of a plain subscription detail row: a title, a value and a price unit
 * that the adapter hides when the row has no unit.
 */
package com.calviza.beIN.ui.main.subscriptions.subItems;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

public class SubscriptionDetailsTextViewHolder extends RecyclerView.ViewHolder {
    public TextView title, value, priceUnit;

    private void initView(View itemView) {
        title = itemView.findViewById(R.id.item_title);
        priceUnit = itemView.findViewById(R.id.item_price_unit);
        value = itemView.findViewById(R.id.item_value);
    }

    public SubscriptionDetailsTextViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

}
