/*
 * Binds one subscription package (a Product) into a recycled list row that has two price areas: a
 * header price row shown while the card is collapsed, and a second price row that stays in use
 * when the card is expanded. The constructor resolves every child view once through findViews.
 * initData must then run on each bind and works in a fixed order: text first, then the free/paid
 * price block, then expanded/collapsed and selected/unselected styling, and finally the discount
 * check. Each later step may override visibility set by an earlier one.
 */
package com.calviza.beIN.ui.subscribe.packages;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.Product;

public class PackageViewHolder extends RecyclerView.ViewHolder {
    private CardView root;
    /**
     * Plain-named price views form the header row, which the expanded state hides. The views
     * suffixed 2 or _2 receive the same values and are left showing in both states, so both sets
     * are always written together.
     */
    public TextView title , price , originalPrice, price2, originalPrice_2, priceUnit, priceUnit2 ,
            originalPriceUnit,originalPriceUnit_2  ,content, monthlyTxt , separator , channels ,
            separator2  , monthlyTxt2 ;
    public ImageView arrowIc, selectedIc ;
    public LinearLayout headerContainer ;
    public FrameLayout toggleBtn ;
    public TextView selectBtn ;
    public ConstraintLayout contentContainer ;
    private ImageView selectedIcOuter;
    private FrameLayout originalPriceContainer, originalPriceContainer_2 ;


    /**
     * Called once from the constructor, so every later bind reuses these references instead of
     * searching the view tree again.
     */
    private void findViews(View v) {
        root= v.findViewById(R.id.root);
        toggleBtn= v.findViewById(R.id.toggle_btn);
        headerContainer = v.findViewById(R.id.header_container);
        contentContainer = v.findViewById(R.id.content_container);
        title = v.findViewById(R.id.title);
        price = v.findViewById(R.id.price);
        originalPriceContainer = (FrameLayout) v.findViewById(R.id.original_price_container);
        originalPriceContainer_2 = (FrameLayout) v.findViewById(R.id.original_price_container_2);
        // Starts hidden. Only the discount check makes it visible.
        originalPriceContainer_2.setVisibility(View.GONE);

        originalPrice = (TextView) v.findViewById(R.id.original_price);
        originalPrice_2 = (TextView) v.findViewById(R.id.original_price_2);
        originalPriceUnit = v.findViewById(R.id.original_price_unit);
        originalPriceUnit_2 = v.findViewById(R.id.original_price_unit_2);
        monthlyTxt = v.findViewById(R.id.unit_txt);
        arrowIc = v.findViewById(R.id.arrow_ic);
        selectedIc = v.findViewById(R.id.selected_ic);
        selectedIcOuter = v.findViewById(R.id.selected_ic_outer);
        content =v.findViewById(R.id.content);
        price2 = v.findViewById(R.id.price_2);
        monthlyTxt2 = v.findViewById(R.id.unit_txt_2);
        channels =v.findViewById(R.id.channels);
        selectBtn =v.findViewById(R.id.select_btn);
        priceUnit = v.findViewById(R.id.price_unit);
        priceUnit2 = v.findViewById(R.id.price_unit_2);
        separator = v.findViewById(R.id.separator);
        separator2= v.findViewById(R.id.separator_2);
    }

    public PackageViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    /**
     * Must run on every bind because a recycled holder keeps whatever text, visibility and colors
     * the previous product left, which is why the branches below set most of those properties
     * explicitly. getPrice must hold a decimal number string and both discount getters must be
     * non-null, since they are compared and parsed directly.
     */
    public void initData(Product product ){
        // Any child's context would do; it is only used to resolve the primary color for the card
        // background.
        Context c= headerContainer.getContext() ;
        // Html.fromHtml decodes tags and entities, but concatenating with an empty string keeps
        // only the plain text, so markup such as bold is dropped rather than rendered; e.g. "A
        // &amp; B" shows as "A & B".
        title.setText(""+ Html.fromHtml( product.getDisplayName(),Html.FROM_HTML_MODE_LEGACY));
        String description = product.getDescription();
        content.setText(""+description);
        // The price string decides free versus paid here and is parsed again for the
        // original-price sum at the end. Free means exactly "0", so "0.00" takes the paid branch
        // and is shown as a number.
        String str_price = product.getPrice() ;
        //set states here
        if (str_price.equalsIgnoreCase("0")) {
            // The unit labels double as the free label, which is why the paid branch clears or
            // sets their text rather than hiding them.
            monthlyTxt.setText(R.string.free) ;
            monthlyTxt2.setText(R.string.free);
            price.setVisibility(View.GONE);
            originalPriceContainer.setVisibility(View.GONE);
            price2.setVisibility(View.GONE);
            priceUnit.setVisibility(View.GONE);
            priceUnit2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        } else {
            // Paid rows show the raw price string unchanged in both rows, e.g. "12.5" stays
            // "12.5", unlike the landscape holder, which reformats it.
            priceUnit.setVisibility(View.VISIBLE);
            priceUnit2.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            originalPriceContainer.setVisibility(View.VISIBLE);
            price2.setVisibility(View.VISIBLE);
            price.setText(""+str_price);
            price2.setText(""+str_price);
            // A null or blank unit hides both separators and clears the unit text, so no separator
            // is left dangling after the price.
            String unit = product.getUnit() ;
            if (unit != null && !unit.trim().isEmpty()) {
                //show separator & unit txt
                separator.setVisibility(View.VISIBLE);
                separator2.setVisibility(View.VISIBLE);
                monthlyTxt.setText("" + unit);
                monthlyTxt2.setText("" + unit);
            } else {
                separator.setVisibility(View.GONE);
                separator2.setVisibility(View.GONE);
                monthlyTxt.setText("");
                monthlyTxt2.setText("");
            }
        }



         //setUp expanded state UI

        if (product.isExpanded()){
            // Expanded: the detail area opens and the whole header price row is hidden, since the
            // second row already shows the price. The collapsed branch makes monthlyTxt visible
            // again, so each bind restores it.
            contentContainer.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            originalPriceContainer.setVisibility(View.GONE);
            priceUnit.setVisibility(View.GONE);
            monthlyTxt.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            if (product.isSelected()){
                // Selected and expanded: primary-colored header and card, white text everywhere
                // and a white collapse arrow. The inner check icon shows while the outer one is
                // removed, and the button switches to the deselect label and background.
                headerContainer.setBackgroundResource(R.color.colorPrimary);
                root.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
                selectedIc.setVisibility(View.VISIBLE);
                selectedIcOuter.setVisibility(View.GONE);
                content.setTextColor(Color.WHITE);
                title.setTextColor(Color.WHITE);
                monthlyTxt.setTextColor(Color.WHITE);
                separator.setTextColor(Color.WHITE);
                price.setTextColor(Color.WHITE);
                originalPrice.setTextColor(Color.WHITE);
                originalPrice_2.setTextColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                priceUnit.setTextColor(Color.WHITE);
                originalPriceUnit.setTextColor(Color.WHITE);
                originalPriceUnit_2.setTextColor(Color.WHITE);
                priceUnit2.setTextColor(Color.WHITE);
                monthlyTxt2.setTextColor(Color.WHITE);
                separator2.setTextColor(Color.WHITE);
                price2.setTextColor(Color.WHITE);
                channels.setTextColor(Color.WHITE);
                selectBtn.setText(R.string.deslect);
                selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
            }else{
                // Unselected and expanded: white card, dark body text and grey price text. The
                // check icon is INVISIBLE rather than GONE, so it keeps its layout space while
                // hidden.
                headerContainer.setBackgroundResource(R.color.white);
                selectBtn.setText(R.string.select);
                selectedIc.setVisibility(View.INVISIBLE);
                selectedIcOuter.setVisibility(View.GONE);
                root.setCardBackgroundColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_collapse);
                content.setTextColor(Color.parseColor("#2b2932"));
                channels.setTextColor(Color.parseColor("#2b2932"));
                selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                title.setTextColor(Color.parseColor("#2b2932"));
                monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                separator2.setTextColor(Color.parseColor("#767382"));
                price2.setTextColor(Color.parseColor("#767382"));
                originalPrice_2.setTextColor(Color.parseColor("#767382"));
                priceUnit.setTextColor(Color.parseColor("#767382"));
                priceUnit2.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                monthlyTxt.setTextColor(Color.parseColor("#767382"));
                separator.setTextColor(Color.parseColor("#767382"));
                price.setTextColor(Color.parseColor("#767382"));
                originalPrice.setTextColor(Color.parseColor("#767382"));
                channels.setTextColor(Color.parseColor("#2b2932"));

            }
        } else{
            // Collapsed: the detail area closes and the header price views are forced visible,
            // undoing what an earlier expanded bind of this recycled row hid.
            contentContainer.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);
            originalPriceContainer.setVisibility(View.VISIBLE);
            originalPrice.setVisibility(View.VISIBLE);
            priceUnit.setVisibility(View.VISIBLE);
            monthlyTxt.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);

            arrowIc.setImageResource(R.drawable.arrow_expand);
            if (product.isSelected()){
                // Selected and collapsed: the same primary card and white price text as when
                // expanded, but the check mark appears through selectedIcOuter instead of
                // selectedIc.
                root.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary)) ;
                headerContainer.setBackgroundResource(R.color.colorPrimary);
                title.setTextColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_expand_white);
                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.VISIBLE);
                selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                title.setTextColor(Color.WHITE);
                monthlyTxt.setTextColor(Color.WHITE);
                separator.setTextColor(Color.WHITE);
                price.setTextColor(Color.WHITE);
                originalPrice.setTextColor(Color.WHITE);
                price2.setTextColor(Color.WHITE);
                originalPrice_2.setTextColor(Color.WHITE);
                priceUnit.setTextColor(Color.WHITE);
                priceUnit2.setTextColor(Color.WHITE);
                originalPriceUnit.setTextColor(Color.WHITE);
                originalPriceUnit_2.setTextColor(Color.WHITE);
                monthlyTxt2.setTextColor(Color.WHITE);
                separator2.setTextColor(Color.WHITE);
            }else{
                // Unselected and collapsed: both check icons are removed, and the header uses the
                // white_bg drawable rather than the plain white color used when expanded.
                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.GONE);
                monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                separator2.setTextColor(Color.parseColor("#767382"));
                monthlyTxt.setTextColor(Color.parseColor("#767382"));
                separator.setTextColor(Color.parseColor("#767382"));
                price.setTextColor(Color.parseColor("#767382"));
                originalPrice.setTextColor(Color.parseColor("#767382"));
                originalPrice_2.setTextColor(Color.parseColor("#767382"));
                price2.setTextColor(Color.parseColor("#767382"));
                channels.setTextColor(Color.parseColor("#2b2932"));
                root.setCardBackgroundColor(Color.WHITE);
                headerContainer.setBackgroundResource(R.drawable.white_bg);
                priceUnit.setTextColor(Color.parseColor("#767382"));
                priceUnit2.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit.setTextColor(Color.parseColor("#767382"));

                originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));

                title.setTextColor(Color.parseColor("#2b2932"));
                arrowIc.setImageResource(R.drawable.arrow_expand);
                selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }
            //set states here
            if (str_price.equalsIgnoreCase("0")) {
                // This repeats the earlier price block because the forced VISIBLE calls above
                // would otherwise leave the price, unit and separator showing for a free product
                // or for one without a unit.
                monthlyTxt.setText(R.string.free) ;
                monthlyTxt2.setText(R.string.free);
                price.setVisibility(View.GONE);
                originalPriceContainer.setVisibility(View.GONE);
                price2.setVisibility(View.GONE);
                priceUnit.setVisibility(View.GONE);
                priceUnit2.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                separator2.setVisibility(View.GONE);
            } else {
                priceUnit.setVisibility(View.VISIBLE);
                priceUnit2.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                originalPriceContainer.setVisibility(View.VISIBLE);
                price2.setVisibility(View.VISIBLE);
                price.setText(""+str_price);
                price2.setText(""+str_price);
                String unit = product.getUnit() ;
                if (unit != null && !unit.trim().isEmpty()) {
                    //show separator & unit txt
                    separator.setVisibility(View.VISIBLE);
                    separator2.setVisibility(View.VISIBLE);
                    monthlyTxt.setText("" + unit);
                    monthlyTxt2.setText("" + unit);
                } else {
                    separator.setVisibility(View.GONE);
                    separator2.setVisibility(View.GONE);
                    monthlyTxt.setText("");
                    monthlyTxt2.setText("");
                }
            }
        }

        // An offer is assumed unless both the amount and the percentage are exactly "0". For
        // example, amount "0" with percentage "10" still takes the offer branch and shows an
        // original price equal to the price.
        String discountAmount = product.getDiscountAmount() ;
        if (discountAmount.equalsIgnoreCase("0") && product.getDiscountP().equalsIgnoreCase("0")){
            // No discount: hide original price
            originalPriceContainer.setVisibility(View.GONE);
            originalPriceContainer_2.setVisibility(View.GONE);
        }
        else{
            // Offer Exists Display offer
            double originalPrice_dd = Double.parseDouble(str_price)+Double.parseDouble(discountAmount) ;
            // The original price is rebuilt as price plus discount amount and printed as Double's
            // default text; e.g. "10" and "2.5" give "12.5", and "10" and "2" give "12.0".
            originalPrice.setText(""+originalPrice_dd);
            originalPrice_2.setText(""+originalPrice_dd);
            // The header old price follows the expanded state like the rest of the header row,
            // while the second row's old price shows whenever there is an offer.
            if (!product.isExpanded()) {
                originalPriceContainer.setVisibility(View.VISIBLE);
            } else{
                originalPriceContainer.setVisibility(View.GONE);

            }
            originalPriceContainer_2.setVisibility(View.VISIBLE);
        }

    }
}
