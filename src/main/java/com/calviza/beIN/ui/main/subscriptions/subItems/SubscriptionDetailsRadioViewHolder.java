package com.calviza.beIN.ui.main.subscriptions.subItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

/**
 * Holder for view type 2: an on/off mark and its title; the adapter sets the mark's image and
 * listener on every bind.
 */
public class SubscriptionDetailsRadioViewHolder extends RecyclerView.ViewHolder {
    public ImageView img;
    public TextView title;

    private void initView(View itemView) {
        img = itemView.findViewById(R.id.img);
        title = itemView.findViewById(R.id.title);
    }

    public SubscriptionDetailsRadioViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

}
