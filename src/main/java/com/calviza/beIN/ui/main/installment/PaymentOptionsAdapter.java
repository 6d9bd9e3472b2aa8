/*
 * Draws the payment choices as selectable cards and reports which one the user taps. The selection
 * lives in the PaymentChoice objects themselves: setOptions keeps the caller's list, so the flags
 * it sets are visible to whoever holds that list. A tap clears every flag, sets the tapped one,
 * redraws all rows and then calls the listener. The landscape-tablet flag, fixed at construction,
 * chooses between a select button whose label toggles and a check mark, for both view lookup and
 * styling.
 */
package com.calviza.beIN.ui.main.installment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.payment.options.CardInfo;
import com.calviza.beIN.beans.payment.options.WalletInfo;

import java.util.ArrayList;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.MyViewHolder> {

    /**
     * Looks up only the view for the current layout mode: selectBtn in landscape-tablet mode and
     * checkMark otherwise; the other stays null, so the styling code must follow the same flag.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CardView root;
        public LinearLayout cardInfo;
        public TextView cardTitle, cardExpiry;
        private LinearLayout balanceContainer;
        private TextView balanceUnit;
        private TextView balance;
        public ImageView checkMark;
        private AppCompatTextView selectBtn;
        private final boolean isLandscapeTablet;

        private void initView(View itemView) {
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(R.id.pmnt_title);
            cardInfo = itemView.findViewById(R.id.card_info);
            cardTitle = itemView.findViewById(R.id.card_title);
            cardExpiry = itemView.findViewById(R.id.card_expiry);
            balanceContainer = itemView.findViewById(R.id.balance_container);
            balanceUnit = itemView.findViewById(R.id.balance_unit);
            balance = itemView.findViewById(R.id.balance);
            if (isLandscapeTablet) {
                selectBtn = itemView.findViewById(R.id.select_btn);
            } else {
                checkMark = itemView.findViewById(R.id.check_mark);
            }
        }

        public MyViewHolder(View view, boolean isLandscapeTablet) {
            super(view);
            this.isLandscapeTablet = isLandscapeTablet;
            initView(view);
        }

    }

    /**
     * Starts empty so getItemCount returns 0 before setOptions is called.
     */
    private ArrayList<PaymentChoice> cardInfoList = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;
    private boolean isLandscapeTablet;

    public PaymentOptionsAdapter(boolean isLandscape) {
        isLandscapeTablet = isLandscape;
    }

    /**
     * Stores the given list itself, not a copy, and redraws every row.
     */
    public void setOptions(ArrayList<PaymentChoice> cardInfoList) {
        this.cardInfoList = cardInfoList;
        notifyDataSetChanged();
    }

    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    public PaymentOptionsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_payment_option_item, parent, false);

        return new MyViewHolder(itemView, isLandscapeTablet);
    }

    @Override
    public void onBindViewHolder(PaymentOptionsAdapter.MyViewHolder holder, int position) {

        // Styling by selection state comes first, since it only sets colours and the selection
        // marker.
        PaymentChoice myPaymentChoise = cardInfoList.get(position);

        if (isLandscapeTablet) {
            initDataForLandscape(holder, myPaymentChoise);
        } else {
            initData(holder, myPaymentChoise);
        }


        holder.title.setText(myPaymentChoise.getName());
        WalletInfo myWallet = myPaymentChoise.getWalletInfo();
        CardInfo myCard = myPaymentChoise.getCardInfo();

        // Both detail sections are hidden first because holders are reused. A row with wallet info
        // shows its balance; otherwise card info shows the caption and expiry, and a plain choice
        // shows only its title.
        holder.cardInfo.setVisibility(View.GONE);
        holder.balanceContainer.setVisibility(View.GONE);

        if (myWallet != null) {
            holder.balanceContainer.setVisibility(View.VISIBLE);
            holder.balance.setText("" + myWallet.getActualBalance());
        } else if (myCard != null) {
            holder.cardInfo.setVisibility(View.VISIBLE);
            String expiry = myCard.getExpiry();
            if (expiry != null && !expiry.isEmpty()) {
                holder.cardExpiry.setVisibility(View.VISIBLE);
                // The expiring-on text is joined directly to the expiry, with no separator added
                // here.
                holder.cardExpiry.setText(holder.cardExpiry.getContext().getString(R.string.expiring_on) + expiry);
            } else {
                holder.cardExpiry.setVisibility(View.GONE);
            }
            holder.cardTitle.setText("" + myCard.getCaption());
        }

        holder.root.setOnClickListener(v -> {
            // The holder's current position decides which flag is set; taps on a holder that is no
            // longer in the list are ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;
            clearAllSelected();
            selectItem(adapterPosition);
            // A full redraw is needed so the previously selected row returns to its unselected
            // colours.
            notifyDataSetChanged();

            if (getOnItemSelectListener() != null)
                getOnItemSelectListener().onItemSelected(position);
        });


    }

    /**
     * Selected rows get the primary-colour background, white text and the deselect label; the
     * others get a white background, the fixed text colour and the select label.
     */
    private void initDataForLandscape(PaymentOptionsAdapter.MyViewHolder holder, PaymentChoice myPaymentChoise) {
        Context context = holder.root.getContext();
        if (myPaymentChoise.isSelected()) {
            holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.selectBtn.setTextColor(Color.WHITE);
            holder.selectBtn.setText(context.getString(R.string.deslect));
            holder.title.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.cardExpiry.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.cardTitle.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.balance.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.balanceUnit.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            holder.root.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.selectBtn.setText(context.getString(R.string.select));
            holder.selectBtn.setTextColor(Color.parseColor("#2b2932"));

            holder.title.setTextColor(Color.parseColor("#2b2932"));
            holder.cardExpiry.setTextColor(Color.parseColor("#2b2932"));
            holder.cardTitle.setTextColor(Color.parseColor("#2b2932"));
            holder.balance.setTextColor(Color.parseColor("#2b2932"));
            holder.balanceUnit.setTextColor(Color.parseColor("#2b2932"));
        }
    }

    /**
     * Uses the same colour scheme as the landscape version, but shows the check mark or keeps it
     * invisible, still taking space, instead of a button.
     */
    private void initData(PaymentOptionsAdapter.MyViewHolder holder, PaymentChoice myPaymentChoise) {
        Context context = holder.root.getContext();
        if (myPaymentChoise.isSelected()) {
            holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.cardExpiry.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.cardTitle.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.balance.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.balanceUnit.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            holder.root.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.checkMark.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(Color.parseColor("#2b2932"));
            holder.cardExpiry.setTextColor(Color.parseColor("#2b2932"));
            holder.cardTitle.setTextColor(Color.parseColor("#2b2932"));
            holder.balance.setTextColor(Color.parseColor("#2b2932"));
            holder.balanceUnit.setTextColor(Color.parseColor("#2b2932"));
        }
    }

    private void selectItem(int adapterPosition) {
        cardInfoList.get(adapterPosition).setSelected(true);
    }

    /**
     * Single-choice rule: every flag is cleared before one is set, so at most one choice is
     * selected.
     */
    private void clearAllSelected() {
        for (int i = 0; i < cardInfoList.size(); i++) {
            cardInfoList.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // The null check covers setOptions being given null.
        return cardInfoList != null ? cardInfoList.size() : 0;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }

}
