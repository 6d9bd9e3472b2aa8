package com.calviza.beIN.ui.main.subscriptions;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.main.subscriptions.subItems.SubscriptionItemsAdapter;

import java.util.ArrayList;

/**
 * One subscription card: its title, the inner list of its lines, the payment-due bar and the
 * action buttons. The adapter sets the buttons' visibility and listeners on every bind.
 */
public class SubscriptionDetailsViewHolder2 extends RecyclerView.ViewHolder {
    public TextView title, paymentDuePrice;
    public View paymentDueContainer, payBtn;
    public View addOnsBtn, boxOfficeBtn, promotionsBtn, renewBtn, topUpBtn, upgradeBtn;
    private RecyclerView subItemsList;
    private SubscriptionItemsAdapter subItemsAdapter;

    private void initView(View itemView) {
        title = itemView.findViewById(R.id.title);
        subItemsList = itemView.findViewById(R.id.sub_items_list);
        paymentDueContainer = itemView.findViewById(R.id.payment_due_container);
        paymentDuePrice = itemView.findViewById(R.id.payment_due_price);
        payBtn = itemView.findViewById(R.id.pay_btn);
        addOnsBtn = itemView.findViewById(R.id.add_ons_btn);
        boxOfficeBtn = itemView.findViewById(R.id.box_office_btn);
        promotionsBtn = itemView.findViewById(R.id.promotions_btn);
        renewBtn = itemView.findViewById(R.id.renew_btn);
        topUpBtn = itemView.findViewById(R.id.top_up_btn);
        upgradeBtn = itemView.findViewById(R.id.upgrade_btn);
    }

    public SubscriptionDetailsViewHolder2(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * Shows the card's lines; a recycled holder keeps its inner adapter and gets the new lines.
     */
    public void initSubItemsAdapter(ArrayList<SubscriptionSubItem> subItems) {
        if (subItemsAdapter == null) {
            subItemsAdapter = new SubscriptionItemsAdapter(subItems);
            subItemsList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            subItemsList.setAdapter(subItemsAdapter);
        } else {
            subItemsAdapter.setSubscriptionItems(itemView.getContext(), subItems);
        }
    }
}
