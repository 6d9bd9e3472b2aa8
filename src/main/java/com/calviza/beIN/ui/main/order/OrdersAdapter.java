/*
 * Shows account orders as RecyclerView rows and narrows them by one filter choice picked in the
 * filter dialog. It keeps two lists: filterList is the source that filtering reads, and OrderItems
 * is what the rows bind to. setOrderItems points both at the same list, while the filter's
 * publishResults replaces only OrderItems. setFilterData stores the choice and starts the Filter:
 * performFiltering builds the matching rows, and publishResults swaps them in, refreshes the list
 * and then calls the OnFilterFinishListener. A null choice runs the filter with an empty
 * constraint, which restores filterList unchanged.
 */
package com.calviza.beIN.ui.main.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AccountOrdersResponse;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterDateChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterRangChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterStringChoice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> implements Filterable {
    /**
     * Rows currently bound, either the full list or the last filter result; getItemCount and
     * onBindViewHolder both read it.
     */
    private ArrayList<AccountOrdersResponse> OrderItems = new ArrayList<>();
    /**
     * Source for filtering. It stays this empty list until setOrderItems is called, so a filter
     * run before that yields no rows.
     */
    private ArrayList<AccountOrdersResponse> filterList = new ArrayList<>();
    /**
     * Created by getFilter on first use and reused after that.
     */
    private com.calviza.beIN.ui.main.order.OrdersAdapter.CustomFilter filter;//this custom object will do the filter logic
    /**
     * Read by filterData on each filtered run; a null reset does not clear it, it only skips using
     * it.
     */
    private FilterChoice currentFilterChoice;
    private OnFilterFinishListener onFilterFinishListener;

    public ArrayList<AccountOrdersResponse> getOrderItems() {
        return OrderItems;
    }

    public void setOrderItems(ArrayList<AccountOrdersResponse> orderItems) {
        OrderItems = orderItems;
        // Same reference as OrderItems, so until a filter publishes, both fields name one list.
        filterList=orderItems;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView ordrProductTxt;
        private TextView ordrProductDate;
        private TextView orderTitleTxt;
        private TextView smartCardNoTxt;
        private TextView amountTxt;

        private void findViews(View vi) {
            ordrProductTxt = (TextView) vi.findViewById(R.id.ordr_product_txt);
            ordrProductDate = (TextView) vi.findViewById(R.id.ordr_product_date);
            orderTitleTxt = (TextView) vi.findViewById(R.id.order_title_txt);
            smartCardNoTxt = (TextView) vi.findViewById(R.id.subscription_no_txt);
            amountTxt = (TextView) vi.findViewById(R.id.amount_txt);
        }

        public MyViewHolder(View view) {
            super(view);
            findViews(view);

        }


    }


    public OrdersAdapter(ArrayList<AccountOrdersResponse> items) {
        // Only the bound list is set here; filterList keeps its empty default.
        OrderItems = items;
    }

    @Override
    public OrdersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_order, parent, false);


        return new OrdersAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OrdersAdapter.MyViewHolder holder, int position) {
        final AccountOrdersResponse item = getOrderItems().get(position);

        // Concatenating with "" turns each getter's result into text, so a null field shows as
        // "null".
        holder.ordrProductTxt.setText("" + item.getProduct());
        holder.ordrProductDate.setText("" + item.getDate());
        holder.orderTitleTxt.setText("" + item.getTitle());
        holder.smartCardNoTxt.setText("" + item.getSmartCardNumber());
        holder.amountTxt.setText("" + item.getAmount());

    }

    @Override
    public int getItemCount() {
        // A null list, such as one passed to the constructor, counts as zero rows.
        return OrderItems != null ? OrderItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }

        return filter;
    }

    public void setFilterData(FilterChoice filterData) {

        if (filterData != null) {
            currentFilterChoice=filterData;
            // Any non-empty constraint makes performFiltering call filterData; the text "filter"
            // itself is never read.
            this.getFilter().filter("filter");
        } else {
            // An empty constraint makes performFiltering return filterList as is, undoing the
            // filter; currentFilterChoice keeps its old value.
            this.getFilter().filter("");


        }
    }

    /**
     * Filter calls performFiltering off the main thread and then publishResults on it, so
     * filterData must not touch views.
     */
    class CustomFilter extends Filter {
        public CustomFilter(
        ) {
        }


        //INHERITED METHOD
        //FILTERING OCCURS
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint only picks the branch: non-empty means apply currentFilterChoice, and
            // empty or null means show everything in filterList.
            FilterResults results = new FilterResults();

            //CHECK IF SEARCH STRING IS NOT NULL OR EMPTY
            if (constraint != null && constraint.length() > 0) {
                //FILTER THE LIST BY THE CURRENT FILTER CHOICE

                ArrayList<AccountOrdersResponse> filteredOrders = filterData();


                //SETTING THE LIST AND SIZE
                results.values = filteredOrders;
                results.count = filteredOrders.size();

            } else {

                results.count = filterList.size();
                results.values = filterList;

            }

            return results;


        }

        /**
         * Builds a new list of the rows matching currentFilterChoice. The titles compared here
         * must match the ones OrdersFragment gives its choices. Any other title leaves
         * isMatched false, so the result is empty.
         */
        private ArrayList<AccountOrdersResponse> filterData() {

            // A fresh list is built on each run, so filtering never changes filterList.
            ArrayList<AccountOrdersResponse> filteredOrders = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {

                boolean isMatched = false;
                AccountOrdersResponse order = filterList.get(i);
                // The choice's title picks the field, and its selected sub choice gives the value.
                // For string fields both sides are uppercased and matched by substring, so "sport"
                // matches a product "BEIN SPORTS".
                if (currentFilterChoice.getTitle().equalsIgnoreCase("Product")) {
                    String filterRequire = ((FilterStringChoice) currentFilterChoice.getSelectedSubChoice()).getValue();
                    filterRequire = filterRequire.toUpperCase();
                    String orderValue = order.getProduct();
                    orderValue = orderValue.toUpperCase();
                    isMatched = orderValue.contains(filterRequire);
                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Smartcard Number")) {

                    String filterRequire = ((FilterStringChoice) currentFilterChoice.getSelectedSubChoice()).getValue();
                    filterRequire = filterRequire.toUpperCase();
                    String orderValue = order.getSmartCardNumber();
                    orderValue = orderValue.toUpperCase();
                    isMatched = orderValue.contains(filterRequire);
                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Title")) {

                    String filterRequire = ((FilterStringChoice) currentFilterChoice.getSelectedSubChoice()).getValue();
                    filterRequire = filterRequire.toUpperCase();
                    String orderValue = order.getTitle();
                    orderValue = orderValue.toUpperCase();
                    isMatched = orderValue.contains(filterRequire);
                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Amount")) {
                    // The selected choice holds a half-open range in which min is included and max
                    // is excluded. With the fragment's ranges, "$100" fails 1–100 (100 < 100 is
                    // false) and lands in 100–500.
                    FilterRangChoice selectedSubChoice = (FilterRangChoice) currentFilterChoice.getSelectedSubChoice();
                    try {
                        String amountStr = order.getAmount();
                        // Only "$" is stripped, and the rest must parse as a number. "$250"
                        // gives 250, and "$12.50" gives 12.5.
                        amountStr = amountStr.replace("$", "");

                        double amountfiltered = Double.parseDouble(amountStr);
                        boolean isHigherMaverage = amountfiltered >= selectedSubChoice.getMin();
                        boolean isLowerAvrage = amountfiltered < selectedSubChoice.getMax();
                        isMatched = isHigherMaverage && isLowerAvrage;

                    } catch (NumberFormatException e) {
                        // An amount that will not parse, such as "USD 20", drops the row instead
                        // of stopping the filter.
                        isMatched = false;
                        e.printStackTrace();
                    }
                } else if (currentFilterChoice.getTitle().equalsIgnoreCase("Date")) {
                    // Starts true so that only a parsed date after the cutoff keeps the row. A row
                    // dated on or before the choice's millis is dropped, so with a cutoff of 0
                    // every date after the epoch passes.
                    isMatched = true;
                    long mDateTimeMilli = ((FilterDateChoice) (currentFilterChoice.getSelectedSubChoice())).getDate();
                    // Order dates are parsed as day-month-year separated by dashes. Text that
                    // fails to parse throws ParseException and drops the row.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    try {
                        Date mDate = dateFormat.parse(order.getDate());
                        if(mDate.getTime()<=mDateTimeMilli){
                            isMatched=false;
                        }
                    } catch (ParseException e) {
                        isMatched = false;
                        e.printStackTrace();
                    }


                }
                // Unmatched rows are skipped here, including every row when the choice's title
                // fits no branch.
                if (!isMatched) {
                    continue;
                }


                // Matching rows are added as new objects with the five displayed fields copied,
                // not as the originals.
                AccountOrdersResponse filtered = new AccountOrdersResponse();
                filtered.setAmount(order.getAmount());
                filtered.setDate(order.getDate());
                filtered.setTitle(order.getTitle());
                filtered.setProduct(order.getProduct());
                filtered.setSmartCardNumber(order.getSmartCardNumber());

                //ADD FILTERED ORDERS TO THE NEW LIST
                filteredOrders.add(filtered);
            }
            return filteredOrders;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the bound list changes; filterList stays as the source for the next filter or
            // reset.
            OrderItems = (ArrayList<AccountOrdersResponse>) results.values;
            notifyDataSetChanged();//refresh the list with filtered data
            // Runs after notifyDataSetChanged, so the listener sees the new getItemCount.
            if (getOnFilterFinishListener() != null) {
                getOnFilterFinishListener().onFilterFinished();
            }


        }
    }

    public OnFilterFinishListener getOnFilterFinishListener() {
        return onFilterFinishListener;
    }

    public void setOnFilterFinishListener(OnFilterFinishListener onFilterFinishListener) {
        this.onFilterFinishListener = onFilterFinishListener;
    }

    /**
     * Tells the owner that the filtered rows are in place, for example so it can show an
     * empty-state message.
     */
    public interface OnFilterFinishListener {
        public void onFilterFinished();
    }
}
