/*
 * Wraps a summary view that lists price records in a RecyclerView and shows their sum. The
 * constructor looks up the child views and fills them at once. The total is only computed when the
 * view is set up and is not updated if the list changes later.
 */
package com.calviza.beIN.ui.subscribe.summary.prices;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

import java.util.ArrayList;

public class SummaryPricesListViewHolder {


    private TextView title;
    private RecyclerView summary_price_record;
    private TextView total_amount_txt;
    private TextView total_price_unit;
    private TextView total_amount_price;
    private ArrayList<PriceRecord> priceRecords = new ArrayList<>();


    /**
     * The given view must contain all the ids looked up in findViews, because initData runs right
     * away.
     */
    public SummaryPricesListViewHolder(View v, ArrayList<PriceRecord> priceList) {
        this.priceRecords = priceList;
        findViews(v);
        initData();
    }

    private void findViews(View v) {

        title = v.findViewById(R.id.title);
        summary_price_record = v.findViewById(R.id.summary_price_record);
        total_amount_txt = v.findViewById(R.id.total_amount_txt);
        total_price_unit = v.findViewById(R.id.total_price_unit);
        total_amount_price = v.findViewById(R.id.total_amount_price);

    }


    public void hideTitle() {
        title.setVisibility(View.GONE);
    }


    /**
     * Each call attaches a new adapter and recomputes the total from the current list.
     */
    public void initData() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(summary_price_record.getContext());
        summary_price_record.setLayoutManager(linearLayoutManager);
        PriceItemAdapter priceItemAdapter = new PriceItemAdapter(priceRecords);
        summary_price_record.setAdapter(priceItemAdapter);
        double total = 0;

        // For "100" (counted), "abc" (counted) and "50.5" (not counted), the total is 100.0. The
        // unparsable "abc" counts as 0, and 50.5 is skipped by its flag.
        for (int i = 0; i < priceRecords.size(); i++) {
            double price = 0;
            try {
                price = Double.parseDouble(priceRecords.get(i).getPrice());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (priceRecords.get(i).canAddedToTotal()) {
                total = total + price;
            }
        }
        // Double's text form is used, so 150 shows as "150.0".
        total_amount_price.setText("" + total);
    }

}
