/*
 * Renders one promotion package card in a RecyclerView list, as bound by PromotionsAdapter. The
 * constructor caches every child view once, and iniData then rewrites text, visibility and colors
 * from a Product on each bind. iniData works in stages, and later stages override earlier ones:
 * price/free layout, then expanded or collapsed styling (crossed with selected or not), then the
 * struck original price from the discount. The adapter owns the expanded and selected flags on
 * Product; this holder only reads them.
 */
package com.calviza.beIN.ui.subscribe.packages;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds a card with a header (title, price, arrow) and an expandable content area whose price
 * views carry a "_2" or "2" suffix.
 */
public class PromotionPackageViewHolder extends RecyclerView.ViewHolder {

    public CardView root;
    public LinearLayout headerContainer;
    public ConstraintLayout contentContainer;
    public TextView title;
    public TextView price;
    /**
     * originalPrice and originalPrice_2 show the pre-discount price in the header and the content
     * area; iniData recolors both together so they stay in sync.
     */
    private TextView originalPrice;
    private TextView originalPrice_2;
    public TextView monthlyTxt;
    public TextView monthlyTxt2;
    public ImageView arrowIc;
    public TextView content;
    public TextView price2;
    public TextView separator;
    public TextView separator2;
    public TextView promotionIcon;
    public TextView channels;
    public TextView selectBtn;
    public FrameLayout toggleBtn;
    private ImageView selectedIc;
    private ImageView selectedIcOuter;
    public TextView priceUnit;
    public TextView priceUnit2;
    /**
     * The header container is hidden when the card is expanded, while the "_2" container is driven
     * only by the discount check.
     */
    private FrameLayout originalPriceContainer;
    private FrameLayout originalPriceContainer_2;
    private TextView originalPriceUnit;
    private TextView originalPriceUnit_2;
    private LinearLayout priceContainer;

    /**
     * Each lookup is a one-time id search in the inflated layout; iniData assumes every id exists,
     * so a layout missing one gives a null field and a crash on the first bind.
     */
    private void findViews(View v) {
        root = v.findViewById(R.id.root);
        headerContainer = v.findViewById(R.id.header_container);
        contentContainer = v.findViewById(R.id.content_container);
        title = v.findViewById(R.id.title);
        price = v.findViewById(R.id.price);
        originalPriceContainer = v.findViewById(R.id.original_price_container);
        originalPriceContainer_2 = v.findViewById(R.id.original_price_container_2);
        originalPrice = v.findViewById(R.id.original_price);
        originalPrice_2 = v.findViewById(R.id.original_price_2);
        originalPriceUnit = v.findViewById(R.id.original_price_unit);
        originalPriceUnit_2 = v.findViewById(R.id.original_price_unit_2);
        monthlyTxt = v.findViewById(R.id.unit_txt);
        arrowIc = v.findViewById(R.id.arrow_ic);
        content = v.findViewById(R.id.content);
        price2 = v.findViewById(R.id.price_2);
        monthlyTxt2 = v.findViewById(R.id.unit_txt_2);
        separator = v.findViewById(R.id.separator);
        separator2 = v.findViewById(R.id.separator_2);
        promotionIcon = v.findViewById(R.id.promotion_icon);
        channels = v.findViewById(R.id.channels);
        selectBtn = v.findViewById(R.id.select_btn);
        toggleBtn = v.findViewById(R.id.toggle_btn);
        selectedIc = v.findViewById(R.id.selected_ic);
        selectedIcOuter = v.findViewById(R.id.selected_ic_outer);
        priceUnit = v.findViewById(R.id.price_unit);
        priceUnit2 = v.findViewById(R.id.price_unit_2);
        priceContainer = v.findViewById(R.id.price_container);
    }

    /**
     * Views are resolved here rather than in iniData so that recycled holders skip the id searches
     * on every bind.
     */
    public PromotionPackageViewHolder(@NonNull View itemView) {
        super(itemView);
        findViews(itemView);
    }

    /**
     * Views are recycled, so each branch must set every property it touches; a property set in
     * only one branch keeps the value from the previous product shown in this holder.
     */
    public void iniData(Product product, FragmentManager fragmentManager) {
        // Concatenating with "" turns a null display name into the text "null" instead of
        // throwing.
        title.setText("" + product.getDisplayName());
        String priceStr = product.getPrice();

        content.setText(product.getDescription());

        // With a null fragmentManager the channels view is left as it was, including any listener
        // and visibility from an earlier bind.
        if (fragmentManager != null) {

            // The dialog gets the product's channel icon list and opens only when that list has
            // entries; an empty or null list hides the link.
            if (product.getChannelsIcon() != null && !product.getChannelsIcon().isEmpty()) {
                channels.setVisibility(View.VISIBLE);
                channels.setOnClickListener(v -> ChannelsDialog.newInstance(product.getChannelsIcon()).show(fragmentManager, "d"));
            } else {
                channels.setVisibility(View.GONE);
            }
        }

        // The header separator starts hidden and is shown again only when a real unit is present.
        separator.setVisibility(View.GONE);
        // A product is free only when its price string equals "0" exactly; "0.00" or " 0" take the
        // paid path and show that text as the price.
        if (priceStr != null && priceStr.equalsIgnoreCase("0")) {
            monthlyTxt.setText(R.string.free);
            monthlyTxt2.setText(R.string.free);
            monthlyTxt2.setVisibility(View.VISIBLE);

            price.setVisibility(View.GONE);
            originalPriceContainer.setVisibility(View.GONE);
            price2.setVisibility(View.GONE);
            priceUnit.setVisibility(View.GONE);
            priceUnit2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        } else {
            // Paid path: the same raw price string is written to all four price views, and the
            // original-price views are overwritten later if a discount applies.
            priceUnit.setVisibility(View.VISIBLE);
            priceUnit2.setVisibility(View.VISIBLE);

            price.setVisibility(View.VISIBLE);
            originalPriceContainer.setVisibility(View.VISIBLE);
            price2.setVisibility(View.VISIBLE);

            price.setText("" + priceStr);
            originalPrice.setText("" + priceStr);
            originalPrice_2.setText("" + priceStr);
            price2.setText("" + priceStr);

            String unit = product.getUnit();
            // A "$" unit is handled like no unit: the separator and unit labels are hidden. For
            // example, unit "month" shows separator plus "month", while "$" or "" shows neither.
            if (unit != null && !unit.isEmpty() && !unit.equals("$")) {

                Log.d("iniData", "iniData: unit==>" + unit);
                separator.setVisibility(View.VISIBLE);
                separator2.setVisibility(View.VISIBLE);

                monthlyTxt.setText("" + unit);
                monthlyTxt2.setText("" + unit);

                monthlyTxt.setVisibility(View.VISIBLE);
                monthlyTxt2.setVisibility(View.VISIBLE);
            } else {

                separator.setVisibility(View.GONE);
                separator2.setVisibility(View.GONE);

                monthlyTxt.setText("");
                monthlyTxt2.setText("");

                monthlyTxt.setVisibility(View.GONE);
                monthlyTxt2.setVisibility(View.GONE);

            }
        }

        // Expanded cards move pricing into the content area, so the header price views are hidden
        // here even if the price step just made them visible.
        if (product.isExpanded()) {
            contentContainer.setVisibility(View.VISIBLE);

            price.setVisibility(View.GONE);
            originalPriceContainer.setVisibility(View.GONE);
            priceUnit.setVisibility(View.GONE);
            monthlyTxt.setVisibility(View.GONE);

            // Selected and expanded: the card uses the highlight background, white text and the
            // filled selected icon; the select button becomes the deselect action.
            if (product.isSelected()) {

                title.setTextColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_collapse_white);

                promotionIcon.setBackgroundResource(R.drawable.promotion_bg_selected);
                promotionIcon.setTextColor(Color.parseColor("#2B2932"));

                root.setCardBackgroundColor(Color.parseColor("#243588"));

                selectedIc.setVisibility(View.VISIBLE);
                selectedIcOuter.setVisibility(View.GONE);

                content.setTextColor(Color.WHITE);
                originalPrice.setTextColor(Color.WHITE);
                originalPrice_2.setTextColor(Color.WHITE);
                originalPriceUnit.setTextColor(Color.WHITE);
                originalPriceUnit_2.setTextColor(Color.WHITE);
                channels.setTextColor(Color.WHITE);

                selectBtn.setText(R.string.deslect);
                selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);

                arrowIc.setImageResource(R.drawable.arrow_collapse_white);

                priceContainer.setBackgroundResource(R.drawable.red_bg);

            } else {

                // Unselected and expanded: each color the selected branch changes is reset to the
                // default palette so a recycled view does not keep the highlight.
                selectBtn.setText(R.string.select);

                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.GONE);

                root.setCardBackgroundColor(Color.WHITE);

                arrowIc.setImageResource(R.drawable.arrow_collapse);

                content.setTextColor(Color.parseColor("#2b2932"));
                channels.setTextColor(Color.parseColor("#2b2932"));

                priceContainer.setBackgroundResource(R.color.white);

                title.setTextColor(Color.parseColor("#2b2932"));
                originalPrice.setTextColor(Color.parseColor("#767382"));
                originalPrice_2.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));

                selectBtn.setBackgroundResource(R.drawable.btn_select_bg);

                promotionIcon.setBackgroundResource(R.drawable.promotion_bg_deselected);
                promotionIcon.setTextColor(promotionIcon.getContext().getResources().getColor(R.color.white));

            }

        } else {
            // The collapsed state shows the header price views again. A free product's price and
            // unit stay hidden.
            contentContainer.setVisibility(View.GONE);

            // The free check repeats here because this branch runs after the price step and would
            // otherwise show a free product's hidden price.
            price.setVisibility("0".equalsIgnoreCase(priceStr) ? View.GONE : View.VISIBLE);
            originalPriceContainer.setVisibility(View.VISIBLE);
            priceUnit.setVisibility("0".equalsIgnoreCase(priceStr) ? View.GONE : View.VISIBLE);
            monthlyTxt.setVisibility(View.VISIBLE);
            title.setTextColor(Color.parseColor("#2b2932"));
            arrowIc.setImageResource(R.drawable.arrow_expand_white);
            priceContainer.setBackgroundResource(R.drawable.red_bg);

            // Collapsed and selected uses the outer selected icon instead of the inner one, so
            // exactly one of the two icons is visible for any selected card.
            if (product.isSelected()) {
                root.setCardBackgroundColor(Color.parseColor("#243588"));

                promotionIcon.setBackgroundResource(R.drawable.promotion_bg_selected);
                promotionIcon.setTextColor(Color.parseColor("#2B2932"));

                title.setTextColor(Color.WHITE);
                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.VISIBLE);

                arrowIc.setImageResource(R.drawable.arrow_expand_white);

                selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);

                originalPrice.setTextColor(Color.WHITE);
                originalPrice_2.setTextColor(Color.WHITE);
                originalPriceUnit.setTextColor(Color.WHITE);
                originalPriceUnit_2.setTextColor(Color.WHITE);
            } else {
                root.setCardBackgroundColor(Color.WHITE);

                promotionIcon.setBackgroundResource(R.drawable.promotion_bg_deselected);
                promotionIcon.setTextColor(promotionIcon.getContext().getResources().getColor(R.color.white));

                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.GONE);

                title.setTextColor(Color.parseColor("#2b2932"));
                arrowIc.setImageResource(R.drawable.arrow_expand);

                selectBtn.setBackgroundResource(R.drawable.btn_select_bg);

                originalPrice.setTextColor(Color.parseColor("#767382"));
                originalPrice_2.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));

            }
        }

        // discount
        String discountAmount = product.getDiscountAmount();
        String discountPercentage = product.getDiscountP();

        // The block is skipped only when both the discount amount and the discount percentage are
        // non-null and equal "0"; in every other case the original price is recomputed.
        if ((discountAmount == null || !discountAmount.equalsIgnoreCase("0")) || (discountPercentage == null || !discountPercentage.equalsIgnoreCase("0"))) {

            // Both values default to 0, so a failed parse leaves that term out of the sum.
            double priceValue = 0;
            double discountValue = 0;
            try {
                // A null or non-numeric price throws here. The exception is caught, and priceValue
                // stays 0.
                priceValue = Double.parseDouble(priceStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only the amount feeds the calculation; the percentage value is used only in the
                // condition above. A null amount throws NullPointerException, which is caught, and
                // the discount counts as 0.
                discountValue = Double.parseDouble(discountAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The original price is rebuilt as price plus discount, for example price "10" with
            // discount "2.5" gives 12.5, shown as "12.50".
            double originalPri = priceValue + discountValue;
            originalPrice.setText("" + formatingNumbers(originalPri));
            originalPrice_2.setText("" + formatingNumbers(originalPri));

            // The header original price follows the same expanded rule as the other header price
            // views, so this must run after the expanded/collapsed step or that step would
            // override it.
            if (!product.isExpanded()) {
                originalPriceContainer.setVisibility(View.VISIBLE);
            } else {
                originalPriceContainer.setVisibility(View.GONE);
            }
            originalPriceContainer_2.setVisibility(View.VISIBLE);

        } else {
            originalPriceContainer.setVisibility(View.GONE);
            originalPriceContainer_2.setVisibility(View.GONE);
        }
    }

    /**
     * Formats with two decimals and English symbols so the decimal point is always ".", then drops
     * a trailing ".00". For example, 12.0 gives "12.00" and then "12", while 12.5 stays "12.50".
     */
    private String formatingNumbers(Double d) {
        String number = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(d);
        // Only the exact ".00" sequence is removed, so values such as "10.05" are left intact.
        if (number.contains(".00")) {
            number = number.replace(".00", "");
        }
        return number;
    }
}
