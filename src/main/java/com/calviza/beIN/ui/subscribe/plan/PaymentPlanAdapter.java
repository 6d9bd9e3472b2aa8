/*
 * Turns PlanItemType rows into a RecyclerView of header rows and plan cards. Selection and
 * open/closed state are flags on the shared ProductPlanItem objects, not fields of the adapter.
 * Each tap changes those flags and then redraws the whole list with notifyDataSetChanged. The row
 * type comes from PlanItemType.Type. Plan rows use PackageViewHolderLand when isForTablet is set
 * and PlanViewHolder otherwise. Taps go through toggleSelection, which reports to the listener
 * given to setOnPlanSelectListener; only the phone card has an expand toggle.
 */
package com.calviza.beIN.ui.subscribe.plan;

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
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;

import java.util.ArrayList;

/**
 * The plan list: section heads and plan cards. At most one plan is selected and at most one card
 * is open; the flags live on the ProductPlanItem objects. Heads carry no plan and can't be chosen.
 * Tablets show the plans as package cards.
 */
public class PaymentPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types. A Head row gets TYPE_HEAD and every other row gets TYPE_PLAN.
     */
    private static final int TYPE_HEAD = 0, TYPE_PLAN = 1;

    /**
     * The caller's list is kept by reference, so its plans' flags are the adapter's state and
     * caller edits show on the next redraw.
     */
    private final ArrayList<PlanItemType> items;
    private final boolean isForTablet;
    private OnPlanSelectListener onPlanSelectListener;

    /**
     * items may be null; getItemCount then reports an empty list.
     */
    public PaymentPlanAdapter(ArrayList<PlanItemType> items, boolean isForTablet) {
        this.items = items;
        this.isForTablet = isForTablet;
    }

    @Override
    public int getItemViewType(int position) {
        // A row whose type is Child, or null, is drawn as a plan.
        return items.get(position).getType() == PlanItemType.Type.Head ? TYPE_HEAD : TYPE_PLAN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD)
            return new HeadViewHolder(inflater.inflate(R.layout.vh_plan_header, parent, false));
        // On tablets, plan rows reuse the package card layout, and the header layout is still used
        // for Head rows.
        if (isForTablet)
            return new PackageViewHolderLand(inflater.inflate(R.layout.vh_packages, parent, false));
        return new PlanViewHolder(inflater.inflate(R.layout.vh_payment_plan_with_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlanItemType row = items.get(position);
        // Header rows show only their title and get no click handling.
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).title.setText(row.getTitle());
            return;
        }
        ProductPlanItem plan = row.getProductPlanItem();
        if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand land = (PackageViewHolderLand) holder;
            land.initData(plan, false);
            land.root.setOnClickListener(v -> toggleSelection(plan));
            // The tablet card hides its "more" control, so tablet plans can't be opened and only
            // toggle selection.
            land.more.setVisibility(View.GONE);
        } else {
            PlanViewHolder planHolder = (PlanViewHolder) holder;
            initData(planHolder, plan);
            planHolder.selectBtn.setOnClickListener(v -> toggleSelection(plan));
            planHolder.headerContainer.setOnClickListener(v -> toggleSelection(plan));
            // The open state is read before collapseAllViews resets it. A tap on the open card
            // closes it; a tap on a closed card opens it and closes every other card.
            planHolder.toggleBtn.setOnClickListener(v -> {
                boolean open = plan.isExpanded();
                collapseAllViews();
                plan.setExpanded(!open);
                // A full redraw is needed because other cards may have just closed.
                notifyDataSetChanged();
            });
        }
    }

    /**
     * A tap on the selected plan leaves none selected; a tap on another makes it the only one.
     * Either way every card closes.
     */
    private void toggleSelection(ProductPlanItem plan) {
        // Read before clearAllSelected wipes it. For example, a tap on selected plan A clears
        // everything, leaves A unselected and calls onNoSelection; a tap on plan B instead selects
        // only B and calls onPlanSelected(B).
        boolean wasSelected = plan.isSelected();
        clearAllSelected();
        if (!wasSelected)
            plan.setSelected(true);
        if (onPlanSelectListener != null) {
            if (wasSelected)
                onPlanSelectListener.onNoSelection();
            else
                onPlanSelectListener.onPlanSelected(plan);
        }
        // The listener hears the result before the cards close and the list redraws.
        collapseAllViews();
        notifyDataSetChanged();
    }

    /**
     * The card shows the plan's short text and the amount due ("0" reads free); open, it adds the
     * long text and the select button. A selected card takes the primary colour.
     */
    private void initData(PlanViewHolder holder, ProductPlanItem plan) {
        Context context = holder.itemView.getContext();
        holder.title.setText("" + plan.getShortDesc());
        holder.content.setText("" + plan.getLongDesc());
        String salePrice = plan.getSalePrice();
        // Only the exact text "0" counts as free; a value such as "0.00" is shown as a price with
        // its unit.
        boolean free = "0".equals(salePrice);
        holder.price.setText(free ? context.getString(R.string.free) : salePrice);
        holder.price2.setText(free ? context.getString(R.string.free) : salePrice);
        // When the card is open, the header price and its unit are hidden, and price2 with
        // priceUnit2 in the open part shows the amount instead.
        holder.priceUnit.setVisibility(free || plan.isExpanded() ? View.GONE : View.VISIBLE);
        holder.priceUnit2.setVisibility(free ? View.GONE : View.VISIBLE);
        holder.price.setVisibility(plan.isExpanded() ? View.GONE : View.VISIBLE);
        holder.contentContainer.setVisibility(plan.isExpanded() ? View.VISIBLE : View.GONE);

        boolean selected = plan.isSelected();
        // An unselected card uses dark text and a greyer tone for prices and long text; a selected
        // card turns all of them white.
        int textColor = selected ? Color.WHITE : Color.parseColor("#2b2932");
        int priceColor = selected ? Color.WHITE : Color.parseColor("#767382");
        holder.root.setCardBackgroundColor(selected ? context.getResources().getColor(R.color.colorPrimary) : Color.WHITE);
        holder.headerContainer.setBackgroundResource(selected ? R.color.colorPrimary : R.color.white);
        holder.title.setTextColor(textColor);
        holder.content.setTextColor(priceColor);
        holder.price.setTextColor(priceColor);
        holder.price2.setTextColor(priceColor);
        holder.priceUnit.setTextColor(priceColor);
        holder.priceUnit2.setTextColor(priceColor);
        // The check mark sits inside the open content when expanded and on the header when
        // collapsed, and shows only for the selected plan.
        holder.selectedIc.setVisibility(selected && plan.isExpanded() ? View.VISIBLE : View.GONE);
        holder.selectedIcOuter.setVisibility(selected && !plan.isExpanded() ? View.VISIBLE : View.GONE);
        holder.selectBtn.setText(selected ? R.string.deslect : R.string.select);
        holder.selectBtn.setBackgroundResource(selected ? R.drawable.btn_de_select_bg : R.drawable.btn_select_bg);
        // The arrow points to collapse when open and to expand when closed, in a white variant on
        // the primary-coloured selected card.
        if (plan.isExpanded())
            holder.arrowIc.setImageResource(selected ? R.drawable.arrow_collapse_white : R.drawable.arrow_collapse);
        else
            holder.arrowIc.setImageResource(selected ? R.drawable.arrow_expand_white : R.drawable.arrow_expand);
    }

    private void collapseAllViews() {
        // Header rows have no plan and are skipped.
        for (PlanItemType row : items) {
            if (row.getProductPlanItem() != null)
                row.getProductPlanItem().setExpanded(false);
        }
    }

    /**
     * Drops every selection without telling the listener or redrawing.
     */
    public void clearAllSelected() {
        // Header rows are skipped here too.
        for (PlanItemType row : items) {
            if (row.getProductPlanItem() != null)
                row.getProductPlanItem().setSelected(false);
        }
    }

    /**
     * Selects the first plan of the same product and type as the given one.
     */
    public void setCurrentSelected(ProductPlanItem item) {
        for (PlanItemType row : items) {
            ProductPlanItem plan = row.getProductPlanItem();
            // Ids and types are compared as text through String.valueOf, so a null on both sides
            // matches as "null". Selections already set are left as they are.
            if (plan != null && String.valueOf(plan.getProductID()).equals(String.valueOf(item.getProductID()))
                    && String.valueOf(plan.getPlanType()).equals(String.valueOf(item.getPlanType()))) {
                plan.setSelected(true);
                notifyDataSetChanged();
                // Stops at the first match. The list redraws only when a match is found.
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnPlanSelectListener(OnPlanSelectListener onPlanSelectListener) {
        this.onPlanSelectListener = onPlanSelectListener;
    }

    /**
     * Header row holding only its title view.
     */
    static class HeadViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeadViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Phone plan card. headerContainer holds the header part and contentContainer holds the part
     * shown when open.
     */
    static class PlanViewHolder extends RecyclerView.ViewHolder {
        final CardView root;
        final LinearLayout headerContainer;
        final ConstraintLayout contentContainer;
        final TextView title, price, priceUnit, content, price2, priceUnit2, selectBtn;
        final ImageView arrowIc, selectedIc, selectedIcOuter;
        final FrameLayout toggleBtn;

        PlanViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            headerContainer = v.findViewById(R.id.header_container);
            contentContainer = v.findViewById(R.id.content_container);
            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            priceUnit = v.findViewById(R.id.price_unit);
            content = v.findViewById(R.id.content_1);
            price2 = v.findViewById(R.id.price_2);
            priceUnit2 = v.findViewById(R.id.price_unit_2);
            selectBtn = v.findViewById(R.id.select_btn);
            arrowIc = v.findViewById(R.id.arrow_ic);
            selectedIc = v.findViewById(R.id.selected_ic);
            selectedIcOuter = v.findViewById(R.id.selected_ic_outer);
            toggleBtn = v.findViewById(R.id.toggle_btn);
        }
    }
}
