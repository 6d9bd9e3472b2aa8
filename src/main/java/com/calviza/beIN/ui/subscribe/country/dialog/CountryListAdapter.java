/*
 * Shows CountryLookupItem rows titled with the country name and dialing code, and stores the
 * selection as a flag on the items themselves. A row tap or a call to selectCountries clears every
 * flag first and then sets one, so either path leaves at most one item flagged; getCurrentSelected
 * reads that flag back. The constructor keeps the caller's list object, so the caller's items see
 * every flag change.
 */
package com.calviza.beIN.ui.subscribe.country.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;

import java.util.ArrayList;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.MyViewHolder> {

    private ArrayList<CountryLookupItem> list;

    public CountryListAdapter(ArrayList<CountryLookupItem> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_choice, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Context context = holder.root.getContext();
        final CountryLookupItem countryLookupItem = list.get(position);
        String country_phone_code = countryLookupItem.getPhoneCode();
        // A code stored without a leading plus gets one, so name "Qatar" with code "974" shows as
        // "Qatar (+974)"; a code already written "+974" is left as is.
        if (!country_phone_code.startsWith("+")) country_phone_code = "+" + country_phone_code;
        String countryTitle = countryLookupItem.getName() + " (" + country_phone_code + ")";
        holder.title.setText(countryTitle);

        // Both branches are needed because a recycled holder keeps the visibility set for its
        // previous item.
        if (countryLookupItem.isSelected()) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        holder.root.setOnClickListener(v -> {
            // The position is read at click time rather than captured during binding, because rows
            // can move after binding; NO_POSITION means the holder is no longer tied to an item.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            clearAllSelected();
            selectCountry(adapterPosition);
            // A full refresh clears the mark from the previously checked row and draws it on the
            // tapped row.
            notifyDataSetChanged();
        });
    }

    public void selectCountries(CountryLookupItem countryLookupItem) {
        // Flags are cleared even when the argument is null, so passing null leaves nothing
        // selected.
        clearAllSelected();
        if (countryLookupItem == null) return;

        for (int i = 0; i < list.size(); i++) {
            CountryLookupItem item = list.get(i);
            // Items are compared by id rather than by reference, so a different object with the
            // same id still matches; only the first match is flagged, and the view is refreshed
            // only when a match is found.
            if (countryLookupItem.getId().equals(item.getId())) {
                item.setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void selectCountry(int adapterPosition) {
        clearAllSelected();
        list.get(adapterPosition).setSelected(true);
    }

    /**
     * Returns the first flagged item in list order, or null when none is flagged.
     */
    public CountryLookupItem getCurrentSelected() {
        for (int i = 0; i < list.size(); i++) {
            CountryLookupItem currentSelectedCountry = list.get(i);
            if (currentSelectedCountry.isSelected()) {
                return currentSelectedCountry;
            }
        }

        return null;
    }

    private void clearAllSelected() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list != null ? list.size() : 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView title;
        private ImageView checkMark;

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(R.id.title);
            checkMark = itemView.findViewById(R.id.check_mark);
        }
    }
}
