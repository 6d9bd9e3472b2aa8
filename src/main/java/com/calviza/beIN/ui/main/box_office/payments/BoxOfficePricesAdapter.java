/*
 * Shows box office products as a plain list of rows with a name and a price. The adapter keeps the
 * list it is given and inflates one price row layout for each holder. Each holder looks up its
 * text views once, at creation. On each bind the adapter writes the item's display name and price
 * into those views.
 */
package com.calviza.beIN.ui.main.box_office.payments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.BoxOfficeProductsItem;

import java.util.ArrayList;

/**
 * A simple {@link RecyclerView.Adapter} subclass.
 */
public class BoxOfficePricesAdapter extends RecyclerView.Adapter<BoxOfficePricesAdapter.MyViewHolder> {

    /**
     * This is the caller's list, not a copy. A null list is allowed, and getItemCount reports it
     * as zero rows.
     */
    private final ArrayList<BoxOfficeProductsItem> boxOfficeProductsItem;

    public BoxOfficePricesAdapter(ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems) {
        this.boxOfficeProductsItem = boxOfficeProductsItems;
    }

    @Override
    public BoxOfficePricesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_box_office_item_price, parent, false);
        return new BoxOfficePricesAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BoxOfficePricesAdapter.MyViewHolder holder, int position) {
        // Concatenating with an empty string turns each value into text, so a null name or price
        // shows as the word null instead of failing.
        holder.packageTxt.setText("" + boxOfficeProductsItem.get(position).getDisplayName());
        holder.packagePrice.setText("" + boxOfficeProductsItem.get(position).getPrice());

    }


    @Override
    public int getItemCount() {
        return boxOfficeProductsItem == null ? 0 : boxOfficeProductsItem.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView packageTxt, packagePrice, packagePriceUnit;

        public MyViewHolder(View itemView) {
            super(itemView);
            initView(itemView);

        }

        private void initView(View itemView) {
            packageTxt = itemView.findViewById(R.id.package_txt);
            packagePriceUnit = itemView.findViewById(R.id.package_price_unit);
            packagePrice = itemView.findViewById(R.id.package_price);
        }
    }

}
