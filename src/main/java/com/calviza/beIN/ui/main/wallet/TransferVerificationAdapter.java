/*
 * Lists smart cards by number in a RecyclerView and marks the selected one with a check mark. The
 * selection is the selected flag on each UserSubscriptionsItem in the given list. A tap clears
 * every flag, sets the tapped one and refreshes all rows. selectSmartCard does the same from code
 * by matching card ids. getCurrentSelected scans for the first flagged item, which is how
 * SelectSmartCardDialog reads the user's choice on confirm.
 */
package com.calviza.beIN.ui.main.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.UserSubscriptionsItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter that displays the smart cards and lets the user select one.
 */
public class TransferVerificationAdapter extends RecyclerView.Adapter<TransferVerificationAdapter.MyViewHolder> {

    private ArrayList<UserSubscriptionsItem> list = new ArrayList<>();

    public TransferVerificationAdapter(ArrayList<UserSubscriptionsItem> list) {
        // Keeps the caller's list, so the flags set here are visible to anyone holding the same
        // items.
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_choice, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.root.getContext();

        // Concatenating with an empty string turns the card number into text before it is shown.
        holder.title.setText("" + list.get(position).getSmartCardNumber());
        if (list.get(position).isSelected()) {
            holder.checkMark.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkMark.setVisibility(View.GONE);
        }

        holder.root.setOnClickListener(v -> {
            // Ignores taps on a view that is not currently tied to an adapter row.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clearAllSelected();
            selectItem(holder.getAdapterPosition());
            notifyDataSetChanged();
        });
    }

    public void selectSmartCard(UserSubscriptionsItem smartCard) {
        clearAllSelected();
        notifyDataSetChanged();
        // A null card leaves every item unflagged, after the refresh above has already been
        // requested.
        if (smartCard == null) {
            return;
        }
        else {
            for (int i = 0; i < list.size(); i++) {
                // The passed card's id must be non-null because equals is called on it; only the
                // first item with an equal id is flagged.
                if (smartCard.getSmartCardId().equals(list.get(i).getSmartCardId())) {
                    list.get(i).setSelected(true);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void selectItem(int position) {
        clearAllSelected();
        list.get(position).setSelected(true);
    }

    /**
     * Returns the first flagged item, or null when none is flagged.
     */
    public UserSubscriptionsItem getCurrentSelected() {

        for (int i = 0; i < list.size(); i++) {
            UserSubscriptionsItem smartCard = list.get(i);
            if (smartCard.isSelected()) {
                return smartCard;
            }
        }

        return null;
    }

    private void clearAllSelected() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
    }

    // Return the number of smart cards (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    // Provide a reference to the views for each data item
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by findViews when the holder is created and reused on every bind.
         */
        private LinearLayout root;
        private TextView title;
        private ImageView checkMark;

        private void findViews(View view) {
            root = view.findViewById(R.id.root);
            title = view.findViewById(R.id.title);
            checkMark = view.findViewById(R.id.check_mark);
        }

        public MyViewHolder(View v) {
            super(v);
            findViews(v);
        }
    }
}
