/*
 * Lists saved payment cards and lets the user delete one or make it the default through an
 * OnCardActionsListener. Each bind hides the expiry row when there is no expiry. The default card
 * shows a disabled active label with no remove button, while the others show a clickable
 * set-as-default label and a remove button. Clicks pass only the card ID to the listener and the
 * list itself is not changed here, so the caller must supply a new list through setCardsList.
 */
package com.calviza.beIN.ui.main.account.methods;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.payment.options.CardInfo;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.MyViewHolder> {


    public OnCardActionsListener onCardActionsListener;
    /**
     * Replaced by the constructor, so it can end up null if null is passed; getItemCount treats
     * that as empty.
     */
    private ArrayList<CardInfo> cardsList = new ArrayList<>();

    public PaymentMethodsAdapter(ArrayList<CardInfo> cardsList) {
        this.cardsList = cardsList;
    }


    public ArrayList<CardInfo> getCardsList() {
        return cardsList;
    }

    public void setCardsList(ArrayList<CardInfo> dataSet) {
        this.cardsList = dataSet;
        // Redraws every row, since the new list may differ anywhere.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_account_paymnt_method, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        /*This will trigger every time a new item is loaded onto the recycler*/

        holder.root.getContext();
        CardInfo item = getCardsList().get(position);

        final String expyryDate = item.getExpiry();
        // Null is checked before isEmpty to avoid a NullPointerException; both count as no expiry.
        if (expyryDate == null  || expyryDate.isEmpty()){
            // Both visibility branches are set because holders are reused; otherwise a row could
            // keep the previous card's expiry state.
            holder.expyryDateTxt.setVisibility(View.GONE);
            holder.expyryDateValue.setVisibility(View.GONE);
        } else {
            holder.expyryDateValue.setVisibility(View.VISIBLE);
            holder.expyryDateTxt.setVisibility(View.VISIBLE);
            holder.expyryDateValue.setText(expyryDate);

        }
        holder.typeValue.setText("" + item.getCardType());
        final TextView statusValue = holder.statusValue;
        if (item.isDefault()) {
            // Disabling the label keeps the default card from being set as default again.
            statusValue.setEnabled(false);
            holder.removeBtn.setVisibility(View.GONE);
            statusValue.setText(R.string.active_txt);
        } else {
            statusValue.setEnabled(true);
            holder.removeBtn.setVisibility(View.VISIBLE);
            statusValue.setText(R.string.set_as_default);
            // The listener is looked up at click time, so one set after binding still receives the
            // event; the captured item supplies the ID of the card bound to this row.
            statusValue.setOnClickListener(view -> {
                if (getOnCardActionsListener() != null) {
                    getOnCardActionsListener().onMakeCardDefaultClicked(item.getCardID());
                }
            });
        }
        // The remove handler is set for every row, including the default one whose button is
        // hidden.
        holder.removeBtn.setOnClickListener(view ->
        {
            if (getOnCardActionsListener() != null) {
                getOnCardActionsListener().onDeleteCardClicked(item.getCardID());
            }
        });


        holder.acountValue.setText("" + item.getCaption());

    }

    @Override
    public int getItemCount() {
        return getCardsList() != null ? getCardsList().size() : 0;
    }


    public OnCardActionsListener getOnCardActionsListener() {
        return onCardActionsListener;
    }

    public void setOnCardActionsListener(OnCardActionsListener onCardActionsListener) {
        this.onCardActionsListener = onCardActionsListener;
    }


    public static interface OnCardActionsListener {
        void onDeleteCardClicked(String CardID);

        void onMakeCardDefaultClicked(String CardID);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView expyryDateTxt, expyryDateValue, typeValue, acountValue, statusValue;
        public LinearLayout removeBtn;
        public ConstraintLayout root;

        public MyViewHolder(View view) {
            super(view);
            // call the super constructor
            initView(view);
        }

        private void initView(View view) {
            root = view.findViewById(R.id.root);
            expyryDateTxt = view.findViewById(R.id.expyry_date_txt);
            expyryDateValue = view.findViewById(R.id.expyry_date_value);
            typeValue = view.findViewById(R.id.type_value);
            acountValue = view.findViewById(R.id.acount_value);
            statusValue = view.findViewById(R.id.status_value);
            removeBtn = view.findViewById(R.id.remove_btn);
        }

    }
}
