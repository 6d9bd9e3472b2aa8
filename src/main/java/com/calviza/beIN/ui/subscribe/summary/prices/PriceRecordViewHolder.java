/*
 * Fills one price row from a PriceRecord. It shows the title as text rendered from HTML and shows
 * the subtitle only when present. A zero price is shown as the free label without a unit, unless
 * the record's type is Postpaid.
 */
package com.calviza.beIN.ui.subscribe.summary.prices;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.ProductPlanItem;

public class PriceRecordViewHolder  extends RecyclerView.ViewHolder {

    private TextView title,due_date_text,priceUnit,price;

    private void initView(View v) {
        title = v.findViewById(R.id.package_txt);
        due_date_text = v.findViewById(R.id.due_date_text);
        priceUnit = v.findViewById(R.id.package_price_unit);
        price = v.findViewById(R.id.package_price);
    }

    public PriceRecordViewHolder(@NonNull View itemView) {
        super(itemView);
      initView(itemView);
    }

    public void initData(PriceRecord priceRecord) {
        // Html.fromHtml turns the markup into styled text, and the string concatenation then keeps
        // only its plain characters.
        title.setText("" + Html.fromHtml(priceRecord.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        if (priceRecord.getSubTitle() != null) {
            due_date_text.setVisibility(View.VISIBLE);
            due_date_text.setText("" + priceRecord.getSubTitle());
        } else {
            // GONE also drops the subtitle's space from the layout.
            due_date_text.setVisibility(View.GONE);
        }
        // The price must not be null, since equalsIgnoreCase is then called on it.
        String priceStr =  priceRecord.getPrice() ;

        //case free price
        if (priceStr.equalsIgnoreCase("0") && !ProductPlanItem.Postpaid.equalsIgnoreCase(priceRecord.getType())) {
            // Only the exact text "0" matches: "0" with a null or non-Postpaid type shows free,
            // "0" with a Postpaid type shows "0" with the unit, and "0.00" is shown as is.
            price.setText(R.string.free);
            priceUnit.setVisibility(View.GONE);
        } else {
             price.setText("" + priceStr);
            priceUnit.setVisibility(View.VISIBLE);
        }

    }
}
