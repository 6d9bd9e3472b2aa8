/*
 * Shows each selected add-on's name and price, with a discount section when the item carries one.
 * For discounted items the title uses the bold font, the description header goes in the second
 * line, and the price slot shows the pre-discount total. Regular items hide the title and show the
 * name in the second line. A price of zero is finally replaced by the free label in either case.
 */
package com.calviza.beIN.ui.main.addons;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.BeINApplication;
import com.calviza.beIN.R;
import com.calviza.beIN.beans.AddonItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AddOnSelectedAdapter extends RecyclerView.Adapter<AddOnSelectedAdapter.MyViewHolder> {


    /**
     * setAddonItem replaces this list; a null list counts as empty in getItemCount.
     */
    private ArrayList<AddonItem> addonItems = new ArrayList<>();

    public ArrayList<AddonItem> getAddonItem() {
        return addonItems;
    }

    public void setAddonItem(ArrayList<AddonItem> dataSet) {
        this.addonItems = dataSet;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_selected_addon, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        AddonItem item  = addonItems.get(position);
        holder.price.setText(""+ item.getPrice());
        holder.title.setText(""+ item.getDisplayName());

        // The three typefaces are read from the app's assets on every bind and picked per branch
        // below.
        Typeface arabicBold = Typeface.createFromAsset(holder.price.getContext().getAssets(), BeINApplication.arabicFont_bold);
        Typeface arabicBook = Typeface.createFromAsset(holder.price.getContext().getAssets(), BeINApplication.arabicFont_Book);
        Typeface arabicNormal = Typeface.createFromAsset(holder.price.getContext().getAssets(), BeINApplication.arabicFont);


        // The price must be a numeric string; a null or non-numeric value makes parseDouble throw
        // here.
        double price =   Double.parseDouble(item.getPrice());
        // A discount counts only when the amount is set and is not the text null, not 0 and not
        // empty; the null check comes first so the string calls cannot fail. A value such as 0.00
        // still passes.
        if (item.getDiscountAmount() != null && !item.getDiscountAmount().equals("null") && !item.getDiscountAmount().equals("0") && !item.getDiscountAmount().isEmpty()){
            // has discount
            holder.title.setTypeface(arabicBold);
            holder.packageTxt2.setTypeface(arabicBook);

            holder.title.setText(""+ item.getDisplayName());
            holder.packageTxt2.setText(""+ item.getDescriptionHeader());
            holder.packageDiscountContnaer.setVisibility(View.VISIBLE);
            String txtDiscount = "Discount of the day" +
                    " (" + item.getDiscountP() + "%)";
            holder.packageDiscountTxt.setText(txtDiscount);

            // show the price before the discount
            double originalPrice = Double.parseDouble(item.getDiscountAmount()) + price;
            holder.price.setText(formatValue(originalPrice));
            holder.packageDiscountUnit.setText("-$");
            holder.packageDiscountValue.setText(item.getDiscountAmount());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            // Title and discount views are hidden here because holders are reused and may still
            // show a previous discounted item.
            holder.title.setVisibility(View.GONE);
            // regular
            holder.packageTxt2.setTypeface(arabicNormal);
            holder.packageTxt2.setText(""+ item.getDisplayName());
            holder.packageDiscountContnaer.setVisibility(View.GONE);
            holder.price.setText(formatValue(price));
        }


        // Checked after both branches so it overrides the formatted price; a discounted item with
        // price 0 still shows its discount section next to the free label.
        if (price == 0) {
            String free = holder.price.getContext().getString(R.string.free);
            holder.price.setText(free);
        }
    }

    /**
     * Formats to two decimals and drops ".00". For example, 10.0 gives "10", 10.5 gives "10.50"
     * and 0.3 gives "0.30".
     */
    private String formatValue(Double value) {
        // English symbols keep the decimal separator a dot, so the .00 check below works in every
        // locale.
        DecimalFormat df =
                new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String formated = df.format(value);

        if (formated.contains(".00")) {
            formated = formated.replace(".00", "");
        }

        return formated;
    }

    @Override
    public int getItemCount() {
        return addonItems != null ? addonItems.size() : 0;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, priceUnit, price,
                packageTxt2,packageDiscountTxt, packageDiscountUnit, packageDiscountValue;
        public LinearLayout packageDiscountContnaer;

        public MyViewHolder(View view) {
            super(view); // call the super constructor
            initView(view);
        }

        private void initView(View view) {
            title = view.findViewById(R.id.title);
            priceUnit = view.findViewById(R.id.price_unit);
            price = view.findViewById(R.id.price);
            packageTxt2 = view.findViewById(R.id.package_txt_2);
            packageDiscountContnaer = view.findViewById(R.id.package_discount_contnaer);
            packageDiscountTxt = view.findViewById(R.id.package_discount_txt);
            packageDiscountUnit = view.findViewById(R.id.package_discount_unit);
            packageDiscountValue = view.findViewById(R.id.package_discount_value);
        }
    }
}
