/*
 * Shows account payments in a RecyclerView and narrows them with one filter choice at a time. The
 * adapter keeps two lists: filterList holds the full set last passed to setPaymentsList, and
 * paymentsList holds what is displayed and counted. setFilterData starts CustomFilter, which
 * builds matches from filterList on the Filter worker thread and then, in publishResults, swaps
 * them into paymentsList. It then redraws and calls the OnFilterFinishListener. The filter titles
 * it tests must match the titles the caller gives its FilterChoice objects.
 */
package com.calviza.beIN.ui.main.payments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AccountPaymentsResponse;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterDateChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterRangChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterStringChoice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.MyViewHolder> implements Filterable {
    /**
     * Displayed rows; after a filter pass this is the filter result rather than the full set.
     */
    private ArrayList<AccountPaymentsResponse> paymentsList = new ArrayList<>();
    /**
     * Full source set that every filter pass reads from, so filters never stack on each other's
     * results.
     */
    private ArrayList<AccountPaymentsResponse> filterList = new ArrayList<>();
    private CustomFilter filter;
    private OnFilterFinishListener onFilterFinishListener;

    public PaymentsAdapter(ArrayList<AccountPaymentsResponse> paymentsList) {
        this.paymentsList = paymentsList;
    }

    public ArrayList<AccountPaymentsResponse> getPaymentsList() {
        return paymentsList;
    }

    /**
     * Sets both lists to the same new data, which drops any earlier filter result so the full set
     * is shown again.
     */
    public void setPaymentsList(ArrayList<AccountPaymentsResponse> paymentsList) {
        this.paymentsList = paymentsList;
        this.filterList = paymentsList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_payment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Reads the displayed list, so positions follow the current filter result.
        AccountPaymentsResponse payment = getPaymentsList().get(position);
        // Appending an empty string turns each value into text for setText.
        holder.ordrProductTxt.setText(payment.getProduct() + "");
        holder.ordrProductDate.setText(payment.getDate() + "");
        holder.orderTitleTxt.setText(payment.getPaymentMethod() + "");
        holder.smartCardNoTxt.setText(payment.getSmartCardNumber() + "");


        holder.amountTxt.setText(payment.getAmount() + "");

    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so after filtering this is the number of matches.
        return paymentsList != null ? paymentsList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every filter request.
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    private FilterChoice currentFilterChoice;

    /**
     * A non-null choice is stored and run with a non-empty constraint, which makes
     * performFiltering apply it. Null runs an empty constraint, which restores the full filterList
     * and leaves currentFilterChoice as it was.
     */
    public void setFilterData(FilterChoice choice) {
        if (choice != null) {
            this.currentFilterChoice = choice;
            getFilter().filter("filter");
        } else
            getFilter().filter("");
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The constraint's text is not read; only whether it is empty decides between applying
            // currentFilterChoice and returning the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<AccountPaymentsResponse> filterData = filterData();
                results.count = filterData.size();
                results.values = filterData;
            } else {
                results.count = filterList.size();
                results.values = filterList;
            }

            return results;
        }

        /**
         * Tests each payment against the single criterion named by currentFilterChoice's title,
         * compared case-insensitively. A title matching none of the five branches leaves every
         * payment unmatched, so the result is empty.
         */
        private ArrayList<AccountPaymentsResponse> filterData() {
            ArrayList<AccountPaymentsResponse> filterData = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                AccountPaymentsResponse payment = filterList.get(i);
                boolean isMatched = false;

                if (currentFilterChoice.getTitle().equalsIgnoreCase("Product")) {
                    // String criteria are upper-cased on both sides and matched as a substring, so
                    // "sport" matches a product "BEIN SPORTS".
                    String filterVal = ((FilterStringChoice) currentFilterChoice.getSelectedSubChoice()).getValue().toUpperCase();
                    isMatched = payment.getProduct().toUpperCase().contains(filterVal);


                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Smartcard Number")) {
                    String filterVal = ((FilterStringChoice) currentFilterChoice.getSelectedSubChoice()).getValue().toUpperCase();
                    isMatched = payment.getSmartCardNumber().toUpperCase().contains(filterVal);


                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Payment Method")) {
                    String filterVal = ((FilterStringChoice) currentFilterChoice.getSelectedSubChoice()).getValue().toUpperCase();
                    isMatched = payment.getPaymentMethod().toUpperCase().contains(filterVal);


                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Amount")) {
                    FilterRangChoice rangChoice = ((FilterRangChoice) currentFilterChoice.getSelectedSubChoice());
                    // Strips "$" before parsing, so "$120.50" becomes 120.5. The range includes
                    // min and excludes max, so 100 matches a 100–500 range but not a 1–100 range.
                    String amountStr = payment.getAmount().replace("$", "");
                    double amount = 0;
                    try {
                        amount = Double.parseDouble(amountStr);
                        isMatched = amount >= rangChoice.getMin() &&
                                amount < rangChoice.getMax();
                    } catch (NumberFormatException e) {
                        isMatched = false;
                        e.printStackTrace();
                    }
                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Date")) {
                    long dateTime = ((FilterDateChoice) currentFilterChoice.getSelectedSubChoice()).getDate();
                    // Payment dates are read as day-month-year. A payment matches only if its
                    // midnight timestamp is strictly later than the chosen cutoff in milliseconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    try {
                        Date date = sdf.parse(payment.getDate());
                        isMatched = date.getTime() > dateTime;
                    } catch (ParseException e) {
                        isMatched = false;
                        e.printStackTrace();
                    }
                }

                if (isMatched) {
                    // Matches are copied field by field into new objects, so the result list holds
                    // the five shown fields only.
                    AccountPaymentsResponse filtered = new AccountPaymentsResponse();
                    filtered.setAmount(payment.getAmount());
                    filtered.setDate(payment.getDate());
                    filtered.setPaymentMethod(payment.getPaymentMethod());
                    filtered.setProduct(payment.getProduct());
                    filtered.setSmartCardNumber(payment.getSmartCardNumber());
                    filterData.add(filtered);
                }

            }
            return filterData;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the main thread after performFiltering and replaces the displayed list with
            // the result before redrawing and notifying the listener.
            paymentsList = (ArrayList<AccountPaymentsResponse>) results.values;
            notifyDataSetChanged();
            if (getOnFilterFinishListener() != null)
                getOnFilterFinishListener().onFilterFinished();
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView ordrProductTxt;
        private TextView ordrProductDate;
        private TextView orderTitleTxt;
        private TextView smartCardNoTxt;
        private TextView amountTxt;

        public MyViewHolder(View view) {
            super(view);
            findViews(view);
        }

        /**
         * Binds the five text views of the inflated row layout once per holder, so binding a row
         * does not look them up again.
         */
        private void findViews(View view) {
            ordrProductTxt = view.findViewById(R.id.ordr_product_txt);
            ordrProductDate = view.findViewById(R.id.ordr_product_date);
            orderTitleTxt = view.findViewById(R.id.order_title_txt);
            smartCardNoTxt = view.findViewById(R.id.subscription_no_txt);
            amountTxt = view.findViewById(R.id.amount_txt);
        }
    }

    public OnFilterFinishListener getOnFilterFinishListener() {
        return onFilterFinishListener;
    }

    public void setOnFilterFinishListener(OnFilterFinishListener onFilterFinishListener) {
        this.onFilterFinishListener = onFilterFinishListener;
    }

    /**
     * Called after each filter result has been published, once the displayed count is up to date.
     */
    public interface OnFilterFinishListener {
        void onFilterFinished();
    }
}
