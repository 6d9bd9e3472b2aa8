/*
 * Shows product plans as cards in a RecyclerView and tracks selection and expansion as flags on
 * each ProductPlanItem. The list is the shared state: click handlers change the flags and then
 * call notifyDataSetChanged, so onBindViewHolder redraws every card from them. Tapping a card's
 * header or its select button toggles that card's selection, reports the result to the optional
 * OnPlanWithCardSelectListener and collapses all cards. The toggle button only expands or
 * collapses a card. The handlers keep at most one card selected and at most one expanded, and
 * setCurrentSelected lets the host mark a plan from outside.
 */
package com.calviza.beIN.ui.main.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.ProductPlanItem;

import java.util.ArrayList;

public class PaymentPlanWithCardAdapter extends RecyclerView.Adapter<PaymentPlanWithCardAdapter.MyViewHolder> {


    /**
     * The constructor replaces this empty list with the caller's list by reference, without
     * copying it, so flags set here are visible to whoever passed the list in.
     */
    private ArrayList<ProductPlanItem> productPlanItems = new ArrayList<>();
    /**
     * May be null; every call site checks it before use.
     */
    private OnPlanWithCardSelectListener onPlanWithCardSelectListener;

    public PaymentPlanWithCardAdapter(ArrayList<ProductPlanItem> productPlanItems) {
        this.productPlanItems = productPlanItems;

    }

    public ArrayList<ProductPlanItem> getProductPlanItems() {
        return productPlanItems;
    }

    /**
     * Items are drawn with whatever selected and expanded flags they already carry.
     */
    public void setProductPlanItems(ArrayList<ProductPlanItem> productPlanItems) {
        this.productPlanItems = productPlanItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_payment_plan_with_card ,parent ,false);

        return new MyViewHolder(itemView);
    }

    /**
     * Marks the first item whose product ID matches, redraws, and stops. Other selections are not
     * cleared, and nothing is redrawn when no ID matches. A null item throws here.
     */
    public void setCurrentSelected(ProductPlanItem item){
        for (int i = 0; i < productPlanItems.size(); i++) {
            if(item.getProductID().equals(productPlanItems.get(i).getProductID())){
                productPlanItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }


    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int position) {
        // This context is used only to resolve the primary colour for selected cards.
        final Context context = myViewHolder.headerContainer.getContext();
        final ProductPlanItem productPlanItem = productPlanItems.get(position);

        myViewHolder.title.setText("" + productPlanItem.getShortDesc());

        String salePrice = productPlanItem.getSalePrice();

        myViewHolder.price.setText("" + salePrice);
        myViewHolder.content2.setText(productPlanItem.getLongDesc());

        myViewHolder.price2.setText("" + salePrice);

        // A sale price equal to the string "0" is shown as the free label with the units hidden.
        // For example, "0" shows the free label, while "0.00" does not match and shows as a normal
        // price.
        if (salePrice.equalsIgnoreCase("0")) {
            myViewHolder.price.setText(R.string.free);
            myViewHolder.price2.setText(R.string.free);
            myViewHolder.priceUnit.setVisibility(View.GONE);
            myViewHolder.priceUnit2.setVisibility(View.GONE);
        } else {
            myViewHolder.priceUnit.setVisibility(View.VISIBLE);
            myViewHolder.priceUnit2.setVisibility(View.VISIBLE);
            myViewHolder.price.setVisibility(View.VISIBLE);
            myViewHolder.price2.setVisibility(View.VISIBLE);
            myViewHolder.price.setText("" + salePrice);
            myViewHolder.price2.setText("" + salePrice);
        }


        // When a card is expanded, the header price is hidden because the content area shows it
        // again through price2.
        if (productPlanItems.get(position).isExpanded()) {
            myViewHolder.contentContainer.setVisibility(View.VISIBLE);
            myViewHolder.price.setVisibility(View.GONE);
            myViewHolder.priceUnit.setVisibility(View.GONE);
            myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
            // A selected expanded card is filled with the primary colour, shows the inner tick and
            // offers the deselect action.
            if (productPlanItems.get(position).isSelected()) {
                myViewHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                myViewHolder.selectedIc.setVisibility(View.VISIBLE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                myViewHolder.title.setTextColor(Color.WHITE);
                myViewHolder.price.setTextColor(Color.WHITE);
                myViewHolder.priceUnit.setTextColor(Color.WHITE);
                myViewHolder.priceUnit2.setTextColor(Color.WHITE);
                myViewHolder.price2.setTextColor(Color.WHITE);
                myViewHolder.content2.setTextColor(Color.WHITE);
                myViewHolder.selectBtn.setText(R.string.deslect);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);

            } else {
                // Every colour and icon is set again because a recycled holder may still carry a
                // selected card's look.
                myViewHolder.headerContainer.setBackgroundResource(R.color.white);
                myViewHolder.selectBtn.setText(R.string.select);
                myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                myViewHolder.price2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.content2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));
            }

        } else {
            // When a card is collapsed, the content is hidden and the header price comes back.
            myViewHolder.contentContainer.setVisibility(View.GONE);
            myViewHolder.price.setVisibility(View.VISIBLE);
            // The free check is repeated here so a free plan's unit stays hidden in the collapsed
            // header.
            myViewHolder.priceUnit.setVisibility(salePrice.equalsIgnoreCase("0") ? View.GONE : View.VISIBLE);
            myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
            if (productPlanItems.get(position).isSelected()) {
                myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                myViewHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                myViewHolder.selectedIc.setVisibility(View.GONE);
                // A selected collapsed card marks the selection with the outer icon instead of the
                // inner one.
                myViewHolder.selectedIcOuter.setVisibility(View.VISIBLE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                myViewHolder.title.setTextColor(Color.WHITE);
                myViewHolder.price.setTextColor(Color.WHITE);
                myViewHolder.priceUnit.setTextColor(Color.WHITE);
                myViewHolder.priceUnit2.setTextColor(Color.WHITE);
                myViewHolder.price2.setTextColor(Color.WHITE);
                myViewHolder.content2.setTextColor(Color.WHITE);
            } else {
                myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.price2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.content2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                myViewHolder.headerContainer.setBackgroundResource(R.drawable.white_bg);
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }
        }

        // Listeners are replaced on each bind, so a recycled holder never keeps the previous row's
        // handler.
        myViewHolder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position can be stale after
                // list changes. NO_POSITION means the holder is no longer in the data.
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // If the card is already selected, clearing all flags deselects it and reports no
                // selection. Otherwise all flags are cleared first and then this card is set, so
                // only one stays selected.
                if (productPlanItems.get(myViewHolder.getAdapterPosition()).isSelected()){
                    clearAllSelected();
                    if(getOnPlanWithCardSelectListener()!=null){
                        getOnPlanWithCardSelectListener().onNoSelection();
                    }
                }else{
                    clearAllSelected();
                    selectPlanItem(myViewHolder.getAdapterPosition());
                    if(getOnPlanWithCardSelectListener()!=null){
                        // This passes the item captured when the row was bound, not one looked up
                        // again by the current position.
                        getOnPlanWithCardSelectListener().onPlanSelected(productPlanItem);
                    }
                }

                // All cards collapse after any selection change, and a full redraw is needed
                // because flags changed across many rows.
                collapseAllViews();
                notifyDataSetChanged();

            }
        });

        // Tapping the header toggles selection exactly like the select button.
        myViewHolder.headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (productPlanItems.get(myViewHolder.getAdapterPosition()).isSelected()){
                    clearAllSelected();
                    if(getOnPlanWithCardSelectListener()!=null){
                        getOnPlanWithCardSelectListener().onNoSelection();
                    }
                }else{
                    clearAllSelected();
                    selectPlanItem(myViewHolder.getAdapterPosition());
                    if(getOnPlanWithCardSelectListener()!=null){
                        getOnPlanWithCardSelectListener().onPlanSelected(productPlanItem);
                    }
                }

                collapseAllViews();
                notifyDataSetChanged();
            }
        });
        // The toggle changes only expansion, never selection.
        myViewHolder.toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (productPlanItems.get(myViewHolder.getAdapterPosition()).isExpanded()) {

                    collapseView(myViewHolder.getAdapterPosition());

                } else {

                    expandingView(myViewHolder.getAdapterPosition());

                }
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Changes flags only; callers must redraw afterwards.
     */
    private void collapseAllViews(){
        for (int i = 0; i < productPlanItems.size(); i++) {
            productPlanItems.get(i).setExpanded(false);
        }
    }

    private void collapseView(int position) {
        productPlanItems.get(position).setExpanded(false);

    }

    /**
     * Collapses every card before opening this one, so at most one card is expanded at a time.
     */
    private void expandingView(int position) {

        for (int j = 0; j < productPlanItems.size(); j++) {
            productPlanItems.get(j).setExpanded(false);
        }
        productPlanItems.get(position).setExpanded(true);

    }

    private void selectPlanItem(int position) {
        productPlanItems.get(position).setSelected(true);

    }

    /**
     * This method is public but does not notify, so an outside caller must redraw the list to show
     * the change.
     */
    public void clearAllSelected(){
        for (int i = 0; i < productPlanItems.size(); i++) {
            productPlanItems.get(i).setSelected(false);
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a null list so the RecyclerView can still ask for the count, although
        // binding and the click handlers index the list directly.
        return productPlanItems != null ? productPlanItems.size() : 0;
    }

    public OnPlanWithCardSelectListener getOnPlanWithCardSelectListener() {
        return onPlanWithCardSelectListener;
    }

    public void setOnPlanWithCardSelectListener(OnPlanWithCardSelectListener onPlanWithCardSelectListener) {
        this.onPlanWithCardSelectListener = onPlanWithCardSelectListener;
    }




    /**
     * Looks up each child view once per inflated card so that binding does not search the layout
     * again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout headerContainer;
        public ConstraintLayout contentContainer;



        public TextView title;
        public TextView price;
        public ImageView arrowIc;


        public TextView content2;
        public TextView price2;
        public TextView selectBtn;

        public TextView priceUnit;
        public TextView priceUnit2;
        public FrameLayout toggleBtn;
        public ImageView selectedIc;
        public ImageView selectedIcOuter;

        /**
         * This field is private but still reachable from the enclosing adapter, which sets the
         * card background colour through it.
         */
        private CardView root;

        /**
         * Every ID must exist in vh_payment_plan_with_card, or the matching field stays null and
         * binding fails when it uses that field.
         */
        private void findViews(View view){
            root = view.findViewById(R.id.root);
            headerContainer = view.findViewById(R.id.header_container);
            contentContainer = view.findViewById(R.id.content_container);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            arrowIc = view.findViewById(R.id.arrow_ic);
            content2 = view.findViewById(R.id.content_1);
            price2 = view.findViewById(R.id.price_2);
            selectBtn = view.findViewById(R.id.select_btn);
            priceUnit = view.findViewById(R.id.price_unit);
            priceUnit2 = view.findViewById(R.id.price_unit_2);
            toggleBtn = view.findViewById(R.id.toggle_btn);
            selectedIc = view.findViewById(R.id.selected_ic);
            selectedIcOuter = view.findViewById(R.id.selected_ic_outer);
        }

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);

        }

    }

}
