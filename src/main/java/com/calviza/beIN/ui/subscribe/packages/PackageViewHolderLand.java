/*
 * Binds one selectable item of several kinds (plain products, gifts, box-office items, daily
 * passes and services) into a landscape card row. The constructor resolves child views once
 * through findViews. initData then sets, in order, the title, the price block, the selection
 * colors, the service image and availability, the description and the optional original price,
 * with later steps overriding visibility set earlier. formatingNumbers turns each displayed amount
 * into an English-digit string without a trailing ".00". summaryStyle separately repaints the card
 * in its unselected look without touching any data.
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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.BoxOfficeProductsItem;
import com.calviza.beIN.beans.DailyPassProduct;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.util.StaticMethods;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PackageViewHolderLand extends RecyclerView.ViewHolder {
    private TextView monthlyTxt2;
    private TextView separator2;
    /**
     * Shown only for promotion rows; its background and text color flip with selection.
     */
    private AppCompatTextView promotionIcon;
    public CardView root;
    public TextView title;
    public AppCompatTextView content;
    private LinearLayout  contentContainer;
    public AppCompatTextView selectBtn;
    public ImageView selectedIc;
    public LinearLayout selectBtnContainer ;
    public ConstraintLayout mainContainer ;
    /**
     * Price row; for inactive services it is swapped for currentlyNotAvailable_2.
     */
    private LinearLayout hasPriceView;
    private TextView time_zone,currentlyNotAvailable_2;
    public ImageView img;
    public AppCompatTextView  more ;
    private TextView price2;
    private TextView priceUnit2;
    public TextView originalPrice, originalPriceUnit ;
    public FrameLayout originalPriceContainer ;

    private boolean showDetials=false;
    public PackageViewHolderLand(View v) {
        super(v);
        findViews(v);
    }

    /**
     * Called once from the constructor, so each bind reuses these references.
     */
    private void findViews(View itemView) {
        mainContainer = itemView.findViewById(R.id.main_container);


        root = itemView.findViewById(R.id.root);
        img = itemView.findViewById(R.id.img);
        title = itemView.findViewById(R.id.title);
        selectBtn =itemView.findViewById(R.id.select_btn);
        selectedIc =itemView.findViewById(R.id.selected_ic);



        contentContainer = itemView.findViewById(R.id.content_container);
        content = itemView.findViewById(R.id.content);

        hasPriceView =itemView.findViewById(R.id.linearLayout);
        priceUnit2 = itemView.findViewById(R.id.price_unit_2);
        price2 = itemView.findViewById(R.id.price_2);
        separator2= itemView.findViewById(R.id.separator_2);
        monthlyTxt2 = itemView.findViewById(R.id.unit_txt_2);
        time_zone = itemView.findViewById(R.id.time_zone);

        currentlyNotAvailable_2 = itemView.findViewById(R.id.currently_not_available_2);

        more = itemView.findViewById(R.id.more);
        promotionIcon = itemView.findViewById(R.id.promotion_icon);


        selectBtnContainer = itemView.findViewById(R.id.select_btn_container);
        originalPriceContainer=(FrameLayout) itemView.findViewById(R.id.original_price_container);
        originalPrice=(TextView) itemView.findViewById(R.id.original_price);
        originalPriceUnit=(TextView) itemView.findViewById(R.id.original_price_unit);

    }

    /**
     * Call this on every bind: the holder is recycled, so each branch below resets the visibility,
     * text and colors the previous item may have left. The price, or a gift's total, must parse as
     * a double because parseDouble runs before any check.
     */
    public void initData(GeneralItem item, boolean isPromotion){
        Context context = root.getContext();
        // Price-row text color: dark by default, blue for promotions. It is applied to all price
        // views after the selection styling, whatever the selection.
        String textColor = "#2B2932";
        if(isPromotion){
            promotionIcon.setVisibility(View.VISIBLE);
            textColor="#243588";
        }else{
            promotionIcon.setVisibility(View.GONE);
        }

        String unit = item.getUnit() ;
        String display_name = item.getDisplayName() ;
        String description = item.getDescription() ;
        String str_price = item.getPrice() ;

        // Gifts are priced by their total amount instead of getPrice.
        if (item instanceof Gift)
            str_price = ((Gift)item).getTotalAmount() ;
        boolean isSelected = item.isSelected() ;
        // The image and time zone start hidden; only the service branch below shows the image
        // again.
        img.setVisibility(View.GONE);
        title.setText(""+ Html.fromHtml( display_name,Html.FROM_HTML_MODE_LEGACY));
        time_zone.setVisibility(View.GONE);
        if(item instanceof BoxOfficeProductsItem){
            more.setText(R.string.timing);
        }else{
            more.setText(R.string.more_info);
        }

        // A unit counts only if it is non-blank and is not the literal text "null" or "$". For
        // example, " $ " trims to "$", is treated as no unit, and its separator is hidden.
        boolean isUnitExist = unit != null && !unit.trim().isEmpty() && !unit.trim().equalsIgnoreCase("null") && !unit.trim().equalsIgnoreCase("$");
        double price = Double.parseDouble(str_price);

        //set states here
        if (str_price.equalsIgnoreCase("0")) {
            // Free is the exact string "0"; "0.0" parses to zero but takes the paid branch and
            // shows as "0".
            monthlyTxt2.setText(R.string.free);
            price2.setVisibility(View.GONE);
            originalPriceContainer.setVisibility(View.GONE);
            priceUnit2.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        } else {
            priceUnit2.setVisibility(View.VISIBLE);
            price2.setVisibility(View.VISIBLE);
            originalPriceContainer.setVisibility(View.VISIBLE);
            price2.setText("" + formatingNumbers(price));
            if (isUnitExist) {
                separator2.setVisibility(View.VISIBLE);
                monthlyTxt2.setText("" + unit);
            } else {
                separator2.setVisibility(View.GONE);
                monthlyTxt2.setText("");
            }
        }

        // Selected: the card takes the promotion or primary color, or white when showDetials is
        // set. Title, body and button text turn white and the filled check mark shows. #00FFFFFF
        // has zero alpha, so the button background stays transparent.
        if (isSelected){
            if(showDetials){
                root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }else{
                if(isPromotion) {
                    promotionIcon.setBackgroundResource(R.drawable.promotion_bg_selected);
                    promotionIcon.setTextColor(Color.parseColor("#2B2932"));
                    root.setCardBackgroundColor(context.getResources().getColor(R.color.promotion_bg));
                } else{
                    root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary)) ;
                }
            }
            title.setTextColor(Color.WHITE);
            content.setTextColor(Color.WHITE);
            selectBtn.setText(R.string.deslect);
            selectedIc.setVisibility(View.VISIBLE);
            selectedIc.setImageResource(R.drawable.ic_check_mark_land_selected);
            selectBtn.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            selectBtn.setTextColor(Color.WHITE);
            title.setTextColor(Color.WHITE);
        }else{
            // Unselected: white card, purple title (blue for promotions), dark body and button
            // text, and the empty check mark. selectedIc stays visible in both states because its
            // image, not its visibility, marks the selection.
            selectedIc.setVisibility(View.VISIBLE);
            root.setCardBackgroundColor(Color.WHITE);
            selectBtn.setText(R.string.select);
            title.setTextColor(Color.parseColor("#5C2D91"));
            selectBtn.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            selectedIc.setImageResource(R.drawable.ic_check_mark_land_deselected);
            content.setTextColor(Color.parseColor("#2B2932"));
            if(isPromotion) {
                promotionIcon.setBackgroundResource(R.drawable.promotion_bg_deselected);
                promotionIcon.setTextColor(context.getResources().getColor(R.color.white));
                title.setTextColor(Color.parseColor("#243588"));
            }
            selectBtn.setTextColor(Color.parseColor("#2B2932"));

        }

        monthlyTxt2.setTextColor(Color.parseColor(textColor));
        separator2.setTextColor(Color.parseColor(textColor));
        price2.setTextColor(Color.parseColor(textColor));
        priceUnit2.setTextColor(Color.parseColor(textColor));
        originalPrice.setTextColor(Color.parseColor(textColor));
        originalPriceUnit.setTextColor(Color.parseColor(textColor));

        // Repeats the price block. Here price2 receives the same formatted price as above, so
        // "12.0" shows as "12".
        if (str_price.equalsIgnoreCase("0")) {
            monthlyTxt2.setText(R.string.free);
            price2.setVisibility(View.GONE);
            originalPriceContainer.setVisibility(View.GONE);
            priceUnit2.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        } else {
            priceUnit2.setVisibility(View.VISIBLE);
            originalPriceContainer.setVisibility(View.VISIBLE);
            price2.setVisibility(View.VISIBLE);
            price2.setText("" + formatingNumbers(price));
            if (isUnitExist) {
                separator2.setVisibility(View.VISIBLE);
                monthlyTxt2.setText("" + unit);
            } else {
                separator2.setVisibility(View.GONE);
                monthlyTxt2.setText("");
            }
        }

        // Reset on every bind so that a row recycled from a service item does not keep FIT_CENTER.
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (item instanceof ServiceItem){
            // Services hide the more link, show an icon and let the body grow beyond two lines.
            ServiceItem serviceItem = (ServiceItem)item ;
            more.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            content.setMinLines(2);
            content.setMaxLines(Integer.MAX_VALUE);
            // The title shows the service description. The icon is picked first by whether the
            // display name contains one of the localized service names, falling back to local
            // delivery. Ids "0" to "4" then replace that choice, with "0" and "4" both mapping to
            // the collection icon; other ids keep the name-based icon.
            title.setText(""+serviceItem.getDescription());
            // for All Services
            if(item.getDisplayName().contains(context.getString(R.string.full_txt)))
                img.setImageResource(R.drawable.icon_installation);
            else if(item.getDisplayName().contains(context.getString(R.string.Aramex)))
                img.setImageResource(R.drawable.icon_postaldelivery_2);
            else if(item.getDisplayName().contains(context.getString(R.string.collection)))
                img.setImageResource(R.drawable.icon_collectionservice);
            else// Local
                img.setImageResource(R.drawable.icon_localdelivery);

            // known service ids override the name-based icon
            if ("1".equals(serviceItem.getId())){
                img.setImageResource(R.drawable.icon_installation);
            }
            else  if ("2".equals(serviceItem.getId())){
                img.setImageResource(R.drawable.icon_localdelivery);
            }
            else  if ("3".equals(serviceItem.getId())){
                img.setImageResource(R.drawable.icon_postaldelivery_2);
            }
            else if ("4".equals(serviceItem.getId())){
                img.setImageResource(R.drawable.icon_collectionservice);
            }
            else if ("0".equals(serviceItem.getId())){
                img.setImageResource(R.drawable.icon_collectionservice);
            }

            // Service icons are fitted whole with padding, unlike the center-cropped default.
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setPadding(30,30,30,30);

            // Inactive services keep their card but show the not-available label in place of the
            // price row.
            if (serviceItem.isActive()){
                hasPriceView.setVisibility(View.VISIBLE);
                currentlyNotAvailable_2.setVisibility(View.GONE);
            }else {
                hasPriceView.setVisibility(View.GONE);
                currentlyNotAvailable_2.setVisibility(View.VISIBLE);
            }

            // The body becomes the two secondary descriptions separated by a blank line.
            description = serviceItem.getsDesc2() +"\n\n" + serviceItem.getsDesc3();
        }else{
            // Non-service rows restore the fixed two-line body, the more link and the price row
            // that a recycled service row may have changed.
            content.setLines(2);
            more.setVisibility(View.VISIBLE);
            hasPriceView.setVisibility(View.VISIBLE);
            currentlyNotAvailable_2.setVisibility(View.GONE);
        }

        // Daily passes show their description header instead of the description.
        if(item instanceof DailyPassProduct){
            description = ((DailyPassProduct)item).getDescriptionHeader();
        }

        content.setText(StaticMethods.changeBoldHtmlInsideText(context , description));
        String discountAmount = item.getDiscountAmount() ;
        String  discountP = item.getDiscountP()  ;
        // An offer needs both an amount and a percentage that are present, not "0" and not the
        // literal "null", and only Product items show it. Every other case hides the original
        // price, overriding the price block above.
        boolean hasOffer = discountAmount !=null && !discountAmount.equalsIgnoreCase("0") && !discountAmount.equalsIgnoreCase("null") ;
        boolean hasPercentage = discountP !=null && !discountP.equalsIgnoreCase("0") && !discountP.equalsIgnoreCase("null") ;

        if (item instanceof Product && hasOffer && hasPercentage ){
            // Offer Exists Display offer
            double discountValue =  0 ;
            // An unparseable amount is logged and counted as 0, so the original price equals the
            // price. With a price of 10, amount "2.5" shows "12.50" and amount "2" shows "12".
            try {
                discountValue = Double.parseDouble(discountAmount) ;
            }catch (Exception e){
                e.printStackTrace();
            }
            originalPrice.setText(""+formatingNumbers(discountValue+price));
            originalPriceContainer.setVisibility(View.VISIBLE);
        } else{
            originalPriceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Formats to two decimals and drops ".00".
     */
    private String formatingNumbers(Double price) {
        // The pattern ##0.00 gives at least one integer digit, exactly two decimals and no
        // grouping. English symbols keep a dot separator whatever the device locale, so the ".00"
        // check below can match; e.g. 1234.0 gives "1234" and 7.5 gives "7.50".
        DecimalFormat formatter = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String pr = formatter.format(price) ;
        if (pr.contains(".00"))
            pr = pr.replace(".00", "");
        return pr;
    }

    /**
     * Applies the same colors as initData's unselected branch, leaving price, text content and
     * promotion icon visibility unchanged.
     */
    public void summaryStyle(Boolean isPromotion) {

        selectedIc.setVisibility(View.VISIBLE);
        root.setCardBackgroundColor(Color.WHITE);
        selectBtn.setText(R.string.select);
        title.setTextColor(Color.parseColor("#5C2D91"));
        selectBtn.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        selectedIc.setImageResource(R.drawable.ic_check_mark_land_deselected);
        content.setTextColor(Color.parseColor("#2B2932"));

        if(isPromotion) {
            promotionIcon.setBackgroundResource(R.drawable.promotion_bg_deselected);
            promotionIcon.setTextColor(promotionIcon.getContext().getResources().getColor(R.color.white));
            title.setTextColor(Color.parseColor("#243588"));
        }

        selectBtn.setTextColor(Color.parseColor("#2B2932"));
    }
}
