/*
 * Renders a list of ServiceItem rows and lets the user pick at most one service by clicking,
 * reporting each change to an OnServiceSelectListener. The selected and expanded flags live on the
 * ServiceItem objects in the shared list. Every click handler changes those flags, then calls
 * notifyDataSetChanged so onBindViewHolder redraws each row from them. The tablet flag picks one
 * layout for all rows: tablets bind PackageViewHolderLand and handle a single root click, while
 * phones bind MyViewHolder with a select button, a tappable header and an expand toggle. A
 * selection change always collapses every card, and the toggle keeps at most one card expanded.
 */
package com.calviza.beIN.ui.subscribe.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.Log;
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
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;
import java.util.Collections;

public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction. getItemViewType is not overridden, so every row has the same view
     * type and this one layout choice applies to the whole list.
     */
    private final boolean isForTablet;
    /**
     * The constructor replaces this empty list with the caller's reference, and the adapter then
     * flips flags on the caller's items directly.
     */
    private ArrayList<ServiceItem> serviceItems = new ArrayList<>();
    private OnServiceSelectListener onServiceSelectListener;

    /**
     * Unlike setServiceItems, the constructor does not sort, so rows appear in the order given; a
     * null list shows zero rows through getItemCount.
     */
    public ServicesAdapter(ArrayList<ServiceItem> items, boolean isForTablet) {
        this.serviceItems = items;
        this.isForTablet = isForTablet;
    }

    public ArrayList<ServiceItem> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(ArrayList<ServiceItem> serviceItems) {
        // Sorts the caller's list in place by ascending order number, so order numbers 3, 1, 2
        // become 1, 2, 3. Collections.sort is stable, so items with equal numbers keep their
        // relative order.
        Collections.sort(serviceItems, (o1, o2) -> Integer.compare(o1.getOrderNo(), o2.getOrderNo()));
        this.serviceItems = serviceItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (isForTablet) {
            // Tablet rows reuse the packages layout and holder instead of vh_service.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            vh = new PackageViewHolderLand(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_service, parent, false);
            vh = new MyViewHolder(v);
        }
        return vh;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ServiceItem serviceItem = serviceItems.get(position);

        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            initData(myViewHolder, serviceItem);
        } else if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand packageLand = (PackageViewHolderLand) holder;
            // Display of the tablet row is left wholly to PackageViewHolderLand; the adapter only
            // adds the click logic below.
            packageLand.initData(serviceItem, false);
            // The listener captures the item bound here. It is replaced on each bind, so it always
            // matches the item this recycled view currently shows.
            packageLand.root.setOnClickListener(view -> {
                // An inactive item ignores the tap for selection, but still falls through to the
                // collapse and redraw.
                if (serviceItem.isActive()) {
                    if (serviceItem.isSelected()) {
                        // Tapping the selected item deselects it: every flag is cleared and the
                        // listener gets onNoSelection.
                        clearAllSelected();

                        if (getOnServiceSelectListener() != null)
                            getOnServiceSelectListener().onNoSelection();
                    } else {
                        // Clearing first keeps a single selected item: picking B while A is
                        // selected leaves only B marked.
                        clearAllSelected();
                        serviceItem.setSelected(true);
                        if (getOnServiceSelectListener() != null)
                            getOnServiceSelectListener().onServiceSelected(serviceItem);
                    }
                }

                collapseAllViews();
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Binds one phone row. Text and image are set first. The expanded branch then chooses which
     * price, unit and not-available views show and which colours apply. Activity then adjusts the
     * button, and finally the three click listeners are attached anew for this bind.
     */
    private void initData(MyViewHolder holder, ServiceItem serviceItem) {
        Context context = holder.headerContainer.getContext();
        // Concatenating with an empty string turns a null description into the text "null" instead
        // of passing null to setText.
        holder.title.setText("" + serviceItem.getDescription());
        String price = serviceItem.getPrice();
        holder.price.setText("" + price);
        // The second and third descriptions are joined with a blank line and shown only inside the
        // expanded content area.
        SpannableStringBuilder htmlText = StaticMethods.changeBoldHtmlInsideText(context, serviceItem.getsDesc2()+"\n\n"+serviceItem.getsDesc3());
        holder.content2.setText(htmlText);
        holder.price2.setText("" + price);

        Log.d("serviceItem", "serviceItem.getDisplayName(): ==>" + serviceItem.getDisplayName());

        // The image is chosen by the id string, and ids "0" and "4" share one drawable. Any other
        // id sets nothing, leaving the image this recycled view showed last.
        if ("1".equals(serviceItem.getId())) {
            holder.img.setImageResource(R.drawable.installationn);
        } else if ("2".equals(serviceItem.getId())) {
            holder.img.setImageResource(R.drawable.deliveryy);
        } else if ("3".equals(serviceItem.getId())) {
            holder.img.setImageResource(R.drawable.img_aramexx);
        } else if ("4".equals(serviceItem.getId())){
            holder.img.setImageResource(R.drawable.beinshopp);
        } else if ("0".equals(serviceItem.getId())){
            holder.img.setImageResource(R.drawable.beinshopp);
        }



        // When expanded, the header price and the first not-available label are hidden, and the
        // price or availability is shown in the content area instead.
        if (serviceItem.isExpanded()) {
            holder.contentContainer.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.GONE);
            holder.currentlyNotAvailable_1.setVisibility(View.GONE);
            holder.priceUnit.setVisibility(View.GONE);
            holder.arrowIc.setImageResource(R.drawable.arrow_collapse);

            if (serviceItem.isActive()){
                holder.price2.setVisibility(View.VISIBLE);
                holder.priceUnit2.setVisibility(View.VISIBLE);
                holder.currentlyNotAvailable_2.setVisibility(View.GONE);
            }else {
                holder.price2.setVisibility(View.GONE);
                holder.priceUnit2.setVisibility(View.GONE);
                holder.currentlyNotAvailable_2.setVisibility(View.VISIBLE);
            }

            // Each branch sets every colour, icon and label that the other branch changes, because
            // a recycled view would otherwise keep the look of the row bound before it.
            if (serviceItem.isSelected()) {
                holder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                holder.title.setTextColor(Color.WHITE);
                holder.price.setTextColor(Color.WHITE);
                holder.priceUnit.setTextColor(Color.WHITE);
                holder.priceUnit2.setTextColor(Color.WHITE);
                holder.price2.setTextColor(Color.WHITE);
                holder.content2.setTextColor(Color.WHITE);
                holder.selectedIc.setVisibility(View.VISIBLE);
                holder.selectedIcOuter.setVisibility(View.GONE);
                holder.selectBtn.setText(R.string.deslect);
                holder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
            } else {
                holder.selectedIc.setVisibility(View.GONE);
                holder.selectedIcOuter.setVisibility(View.GONE);
                holder.headerContainer.setBackgroundResource(R.color.white);
                holder.selectBtn.setText(R.string.select);

                holder.root.setCardBackgroundColor(Color.WHITE);
                holder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                holder.title.setTextColor(Color.parseColor("#2b2932"));
                holder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                holder.price2.setTextColor(Color.parseColor("#767382"));

                holder.content2.setTextColor(Color.parseColor("#767382"));
                holder.price.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit2.setTextColor(Color.parseColor("#767382"));
            }
            // Only the exact text "0" shows the free label and hides both units. Values such as
            // "0.00" or "25" are shown as given, with units as set above.
            if (price.equalsIgnoreCase("0")) {
                holder.price.setText(R.string.free);
                holder.price2.setText(R.string.free);
                holder.priceUnit.setVisibility(View.GONE);
                holder.priceUnit2.setVisibility(View.GONE);
            } else {
                holder.price.setText("" + price);
                holder.price2.setText("" + price);
            }
        } else {
            // When collapsed, the header shows either the price or the first not-available label,
            // depending on whether the item is active.
            holder.contentContainer.setVisibility(View.GONE);

            if (serviceItem.isActive()){
                holder.price.setVisibility(View.VISIBLE);
                holder.priceUnit.setVisibility(View.VISIBLE);
                holder.currentlyNotAvailable_1.setVisibility(View.GONE);
            }else {
                holder.price.setVisibility(View.GONE);
                holder.priceUnit.setVisibility(View.GONE);
                holder.currentlyNotAvailable_1.setVisibility(View.VISIBLE);
            }

            holder.priceUnit.setVisibility(serviceItem.isActive() ? View.VISIBLE : View.GONE);
            holder.arrowIc.setImageResource(R.drawable.arrow_expand);

            // A selected collapsed card shows the outer selected icon, while a selected expanded
            // card uses the inner one.
            if (serviceItem.isSelected()) {
                holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

                holder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                holder.selectedIc.setVisibility(View.GONE);
                holder.selectedIcOuter.setVisibility(View.VISIBLE);
                holder.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                holder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                holder.title.setTextColor(Color.WHITE);
                holder.price.setTextColor(Color.WHITE);
                holder.priceUnit.setTextColor(Color.WHITE);
                holder.priceUnit2.setTextColor(Color.WHITE);
                holder.price2.setTextColor(Color.WHITE);
                holder.content2.setTextColor(Color.WHITE);
            } else {
                holder.selectedIc.setVisibility(View.GONE);
                holder.selectedIcOuter.setVisibility(View.GONE);
                holder.title.setTextColor(Color.parseColor("#2b2932"));
                holder.price2.setTextColor(Color.parseColor("#767382"));

                holder.content2.setTextColor(Color.parseColor("#767382"));
                holder.price.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                holder.root.setCardBackgroundColor(Color.WHITE);
                holder.headerContainer.setBackgroundResource(R.drawable.white_bg);
                holder.arrowIc.setImageResource(R.drawable.arrow_expand);
                holder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }
            if (price.equalsIgnoreCase("0")) {
                holder.price.setText(R.string.free);
                holder.price2.setText(R.string.free);
                holder.priceUnit.setVisibility(View.GONE);
                holder.priceUnit2.setVisibility(View.GONE);
            } else {
                holder.price.setText("" + price);
                holder.price2.setText("" + price);
            }
        }
        // Runs after the branches, so an inactive item's disabled button keeps the de-select
        // background whichever branch ran.
        if (serviceItem.isActive()){
            holder.selectBtn.setEnabled(true);
        }else {
            holder.selectBtn.setEnabled(false);
            holder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
        }
        // A disabled button receives no clicks, so this handler only runs for active items.
        holder.selectBtn.setOnClickListener(view -> {
            // The position is read at click time rather than at bind time. NO_POSITION means the
            // row is being removed or not yet laid out, so the click is dropped.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (serviceItems.get(holder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                if (getOnServiceSelectListener() != null)
                    getOnServiceSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectServiceItem(holder.getAdapterPosition());
                if (getOnServiceSelectListener() != null)
                    getOnServiceSelectListener().onServiceSelected(serviceItem);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        // The header stays clickable for inactive items, so the active check here stands in for
        // the button's disabled state. A tap on an inactive header changes nothing and does not
        // redraw.
        holder.headerContainer.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (serviceItem.isActive()) {
                if (serviceItems.get(holder.getAdapterPosition()).isSelected()) {
                    clearAllSelected();

                    if (getOnServiceSelectListener() != null)
                        getOnServiceSelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    selectServiceItem(holder.getAdapterPosition());
                    if (getOnServiceSelectListener() != null)
                        getOnServiceSelectListener().onServiceSelected(serviceItem);
                }

                collapseAllViews();
                notifyDataSetChanged();
            }
        });

        // Toggling only changes expansion, not selection, and never calls the listener.
        holder.toggleBtn.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (serviceItems.get(holder.getAdapterPosition()).isExpanded()) {
                collapseView(holder.getAdapterPosition());
            } else {
                // expandingView collapses every other card first, so opening a second card closes
                // the first.
                expandingView(holder.getAdapterPosition());
            }
            notifyDataSetChanged();
        });
    }
    /**
     * Marks the first item whose id equals the argument's id and redraws. It does not clear other
     * selections or call the listener, and it redraws nothing when no id matches. For ids "1",
     * "2", "3" and an argument with id "2", the item at index 1 becomes selected.
     */
    public void setCurrentSelected(ServiceItem serviceItem) {
        for (int i = 0; i < serviceItems.size(); i++) {
            if (serviceItem.getId().equals(serviceItems.get(i).getId())) {
                serviceItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }
    /**
     * The helpers below only change flags; the callers above follow them with notifyDataSetChanged
     * to redraw.
     */
    private void collapseAllViews() {
        for (int i = 0; i < serviceItems.size(); i++) {
            serviceItems.get(i).setExpanded(false);
        }
    }

    private void collapseView(int position) {
        serviceItems.get(position).setExpanded(false);
    }

    private void expandingView(int position) {
        for (int i = 0; i < serviceItems.size(); i++) {
            serviceItems.get(i).setExpanded(false);
        }
        serviceItems.get(position).setExpanded(true);
    }

    private void selectServiceItem(int position) {
        serviceItems.get(position).setSelected(true);
    }

    /**
     * Public so outside code can reset the choice, but it does not redraw; a caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public void clearAllSelected() {
        for (int i = 0; i < serviceItems.size(); i++) {
            serviceItems.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to the constructor.
        return serviceItems != null ? serviceItems.size() : 0;
    }

    public OnServiceSelectListener getOnServiceSelectListener() {
        return onServiceSelectListener;
    }

    public void setOnServiceSelectListener(OnServiceSelectListener onServiceSelectListener) {
        this.onServiceSelectListener = onServiceSelectListener;
    }

    /**
     * Looks up each child view once when a vh_service row is inflated, so binding only touches
     * cached references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView img;
        public ImageView selectedIc;
        public ImageView selectedIcOuter;
        public TextView content2;
        public TextView price;
        public TextView price2;
        public TextView priceUnit;
        public TextView priceUnit2;
        public FrameLayout toggleBtn;
        public TextView selectBtn;
        /**
         * These private fields are still reachable from the adapter because this class is nested
         * inside it.
         */
        private CardView root;
        public ConstraintLayout contentContainer;
        public LinearLayout headerContainer;
        public ImageView arrowIc;
        private TextView currentlyNotAvailable_1;
        private TextView currentlyNotAvailable_2;
        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view) {
            root = view.findViewById(R.id.root);
            headerContainer = view.findViewById(R.id.header_container);
            contentContainer = view.findViewById(R.id.content_container);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            arrowIc = view.findViewById(R.id.arrow_ic);

            // The content2 field is bound to the view with id content_1.
            content2 = view.findViewById(R.id.content_1);
            img = view.findViewById(R.id.img);
            price2 = view.findViewById(R.id.price_2);

            selectBtn = view.findViewById(R.id.select_btn);
            toggleBtn = view.findViewById(R.id.toggle_btn);

            selectedIc = view.findViewById(R.id.selected_ic);
            selectedIcOuter = view.findViewById(R.id.selected_ic_outer);

            priceUnit = view.findViewById(R.id.price_unit);
            priceUnit2 = view.findViewById(R.id.price_unit_2);

            currentlyNotAvailable_1 = view.findViewById(R.id.currently_not_available_1);
            currentlyNotAvailable_2 = view.findViewById(R.id.currently_not_available_2);
        }
    }

}
