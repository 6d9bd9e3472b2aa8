/*
 * Binds one gift to the phone row, switching it between a collapsed header that shows the price
 * and an expanded view that adds the description and a second price. The constructor looks up
 * every child view once through findViews. initData then sets text, colors, icons and visibility
 * from the gift's expanded and selected flags, which the adapter changes before each redraw.
 * Because RecyclerView reuses rows, initData sets the views in each of the four flag combinations
 * instead of relying on what an earlier gift left.
 */
package com.calviza.beIN.ui.main.gift.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.Gift;

public class GiftViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only initData uses this card, to switch its background color.
     */
    private CardView root;
    public FrameLayout toggleBtn;
    public LinearLayout headerContainer;
    public ConstraintLayout contentContainer;
    public TextView title;
    public TextView price;
    public ImageView arrowIc;
    public ImageView selectedIc;
    /**
     * The selection mark for collapsed rows; selectedIc takes its place when the row is expanded.
     */
    private ImageView selectedIcOuter;
    public TextView content;
    public TextView price2;
    public TextView channels;
    public TextView selectBtn;
    public TextView priceUnit2;
    public TextView priceUnit;

    /**
     * findViewById also matches the view it is called on, so R.id.root may be the item view
     * itself. Any id missing from the layout leaves its field null.
     */
    private void findViews(View root) {
        this.root = root.findViewById(R.id.root);
        this.toggleBtn = root.findViewById(R.id.toggle_btn);
        this.headerContainer = root.findViewById(R.id.header_container);
        this.contentContainer = root.findViewById(R.id.content_container);
        this.title = root.findViewById(R.id.title);
        this.price = root.findViewById(R.id.price);
        this.arrowIc = root.findViewById(R.id.arrow_ic);
        this.selectedIc = root.findViewById(R.id.selected_ic);
        this.selectedIcOuter = root.findViewById(R.id.selected_ic_outer);
        this.content = root.findViewById(R.id.content);
        this.price2 = root.findViewById(R.id.price_2);
        this.channels = root.findViewById(R.id.channels);
        this.selectBtn = root.findViewById(R.id.select_btn);
        this.priceUnit = root.findViewById(R.id.price_unit);
        this.priceUnit2 = root.findViewById(R.id.price_unit_2);

    }

    public GiftViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    /**
     * Must run on every bind, after the adapter has set the gift's flags.
     */
    public void initData(Gift gift) {

        // Colors from resources are read through the row's context.
        Context context = headerContainer.getContext();
        // Concatenating with an empty string turns the value into text, so a null name or
        // description appears as the word null.
        title.setText("" + gift.getDisplayName());
        content.setText("" + gift.getDescription());


        // Expanded: the content area is shown and the header price is hidden, so price2 carries
        // the amount.
        if (gift.isExpanded()) {
            contentContainer.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            priceUnit.setVisibility(View.GONE);
            // The total must be non-null, since equalsIgnoreCase is called on it directly. price2
            // gets its text even when it is hidden.
            String expandedPrice = gift.getTotalAmount();
            int expandedPriceVisibility = expandedPrice.equalsIgnoreCase("0") ? View.GONE : View.VISIBLE;
            price2.setVisibility(expandedPriceVisibility);
            priceUnit2.setVisibility(expandedPriceVisibility);
            price2.setText("" + expandedPrice);
            // Selected rows use the primary color with white text and the inner check mark, and
            // the button offers to deselect.
            if (gift.isSelected()) {
                headerContainer.setBackgroundResource(R.color.colorPrimary);
                root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                selectedIc.setVisibility(View.VISIBLE);
                selectedIcOuter.setVisibility(View.GONE);
                content.setTextColor(Color.WHITE);
                title.setTextColor(Color.WHITE);
                price.setTextColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                priceUnit.setTextColor(Color.WHITE);
                priceUnit2.setTextColor(Color.WHITE);
                price2.setTextColor(Color.WHITE);
                channels.setTextColor(Color.WHITE);
                selectBtn.setText(R.string.deslect);
                selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
            } else {

                // Unselected rows use a white background with dark text and grey prices, and the
                // button offers to select.
                headerContainer.setBackgroundResource(R.color.white);
                selectBtn.setText(R.string.select);

                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.GONE);
                root.setCardBackgroundColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_collapse);
                content.setTextColor(Color.parseColor("#2b2932"));
                channels.setTextColor(Color.parseColor("#2b2932"));
                selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                title.setTextColor(Color.parseColor("#2b2932"));
                price2.setTextColor(Color.parseColor("#767382"));
                priceUnit.setTextColor(Color.parseColor("#767382"));
                priceUnit2.setTextColor(Color.parseColor("#767382"));
                price.setTextColor(Color.parseColor("#767382"));
                channels.setTextColor(Color.parseColor("#2b2932"));

            }

        } else {
            // Collapsed: only the header shows, with its own price. The arrow points to expand and
            // is replaced by a white variant when the row is selected.
            contentContainer.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);
            priceUnit.setVisibility(View.VISIBLE);
            arrowIc.setImageResource(R.drawable.arrow_expand);
            // A selected collapsed row shows the outer check mark instead of the inner one.
            if (gift.isSelected()) {
                root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                headerContainer.setBackgroundResource(R.color.colorPrimary);
                title.setTextColor(Color.WHITE);
                arrowIc.setImageResource(R.drawable.arrow_expand_white);
                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.VISIBLE);
                selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                title.setTextColor(Color.WHITE);
                price.setTextColor(Color.WHITE);
                priceUnit.setTextColor(Color.WHITE);
                priceUnit2.setTextColor(Color.WHITE);
                price2.setTextColor(Color.WHITE);

            } else {
                selectedIc.setVisibility(View.GONE);
                selectedIcOuter.setVisibility(View.GONE);
                price2.setTextColor(Color.parseColor("#767382"));
                price.setTextColor(Color.parseColor("#767382"));
                channels.setTextColor(Color.parseColor("#2b2932"));
                root.setCardBackgroundColor(Color.WHITE);
                headerContainer.setBackgroundResource(R.drawable.white_bg);
                priceUnit.setTextColor(Color.parseColor("#767382"));
                priceUnit2.setTextColor(Color.parseColor("#767382"));
                title.setTextColor(Color.parseColor("#2b2932"));
                arrowIc.setImageResource(R.drawable.arrow_expand);
                selectBtn.setBackgroundResource(R.drawable.btn_select_bg);

            }

            // Only the exact text "0" hides every price view. "0.00", for instance, is still
            // shown. The expanded branch makes the same check for price2.
            String giftPrice = gift.getTotalAmount();
          // When the amount is shown, the same value goes into both price views.
          if  (giftPrice.equalsIgnoreCase("0")){
              price.setVisibility(View.GONE);
              price2.setVisibility(View.GONE);
              priceUnit.setVisibility(View.GONE);
              priceUnit2.setVisibility(View.GONE);
          }else {
              priceUnit.setVisibility(View.VISIBLE);
              priceUnit2.setVisibility(View.VISIBLE);
              price.setVisibility(View.VISIBLE);
              price2.setVisibility(View.VISIBLE);
              price.setText("" + giftPrice);
              price2.setText("" + giftPrice);
          }

        }

    }
}
