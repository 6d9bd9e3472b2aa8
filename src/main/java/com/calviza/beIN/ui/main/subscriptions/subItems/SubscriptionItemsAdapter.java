/*
 * Shows subscription sub-items in a RecyclerView using one of three row layouts, chosen by the
 * ordinal of each item's sub-item type. getItemViewType passes that ordinal to onCreateViewHolder,
 * which inflates the matching layout and holder. onBindViewHolder then fills the holder according
 * to its class. setSubscriptionItems can swap in a new list later and redraws every row.
 */
package com.calviza.beIN.ui.main.subscriptions.subItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.subscriptions.OnSubscriptionItemBtsClickListener;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionSubItem;

import java.util.ArrayList;

public class SubscriptionItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SubscriptionSubItem> subscriptionSubItems = new ArrayList<>();
    private Context mContext;
    private LoadingDialog loadingDialog;
    private OnSubscriptionItemBtsClickListener onSubscriptionItemBtsClickListener;

    public SubscriptionItemsAdapter(ArrayList<SubscriptionSubItem> subscriptionSubItems) {
        this.subscriptionSubItems = subscriptionSubItems;

    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the item's type enum, so the case numbers in
        // onCreateViewHolder depend on the order of that enum's constants.
        return getSubscriptionSubItems().get(position).getSubItemType().ordinal();
    }


    public ArrayList<SubscriptionSubItem> getSubscriptionSubItems() {
        return subscriptionSubItems;
    }

    /**
     * The list and context are replaced before notifyDataSetChanged, so RecyclerView rebinds the
     * visible rows against the new list.
     */
    public void setSubscriptionItems(Context mContext, ArrayList<SubscriptionSubItem> subscriptionSubItems) {
        this.subscriptionSubItems = subscriptionSubItems;
        this.mContext = mContext;

        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Ordinal 1 gets the button row and 2 the radio row; any other ordinal, for example 0 or
        // 3, falls back to the plain text row.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.vh_subscription_item_btn, parent, false);
                viewHolder = new SubscriptionDetailsButtonViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.vh_subscription_item_radio_btn, parent, false);
                viewHolder = new SubscriptionDetailsRadioViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.vh_subscription_item, parent, false);
                viewHolder = new SubscriptionDetailsTextViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubscriptionSubItem subItem = subscriptionSubItems.get(position);
        // The holder's class, not the view type, decides how a row is bound.
        if (holder instanceof SubscriptionDetailsTextViewHolder) {
            ((SubscriptionDetailsTextViewHolder) holder).title.setText("" + subItem.getTitle());
            ((SubscriptionDetailsTextViewHolder) holder).value.setText("" + subItem.getValue());
            // A null or empty unit hides the unit view with GONE, so it takes no space in the row.
            if (subItem.getUnit() != null && !subItem.getUnit().isEmpty()) {
                ((SubscriptionDetailsTextViewHolder) holder).priceUnit.setText("" + subItem.getUnit());
                // a recycled holder may have had the unit hidden
                ((SubscriptionDetailsTextViewHolder) holder).priceUnit.setVisibility(View.VISIBLE);
            } else
                ((SubscriptionDetailsTextViewHolder) holder).priceUnit.setVisibility(View.GONE);

        } else if (holder instanceof SubscriptionDetailsButtonViewHolder) {

            ((SubscriptionDetailsButtonViewHolder) holder).button.setText("" + subItem.getTitle());
            // The listener is set on every bind, so a recycled button never keeps the previous
            // row's action.
            final TextView button = ((SubscriptionDetailsButtonViewHolder) holder).button;
            // The background is a drawable resource id, while setTextColor takes the returned
            // number as a colour value.
            button.setBackgroundResource(subItem.getBtnBackground());
            button.setTextColor(subItem.getBtnTxtColor());
            ((SubscriptionDetailsButtonViewHolder) holder).button.setOnClickListener(subItem.getOnClickListener());
        } else if (holder instanceof SubscriptionDetailsRadioViewHolder) {
            ((SubscriptionDetailsRadioViewHolder) holder).title.setText("" + subItem.getTitle());
            // Only the exact string "1" counts as checked; "0" or any other text shows the
            // unchecked icon.
            boolean isChecked = subItem.getValue().equals("1");
            ((SubscriptionDetailsRadioViewHolder) holder).img.setOnClickListener(subItem.getOnClickListener());
            if (isChecked)
                ((SubscriptionDetailsRadioViewHolder) holder).img.setImageResource(R.drawable.checked_ic);
            else
                ((SubscriptionDetailsRadioViewHolder) holder).img.setImageResource(R.drawable.checked_false_ic);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no holder is created or bound.
        return subscriptionSubItems != null ? subscriptionSubItems.size() : 0;
    }

}
