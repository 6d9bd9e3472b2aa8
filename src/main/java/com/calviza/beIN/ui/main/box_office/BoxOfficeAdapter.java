/*
 * Backs a RecyclerView of box-office products, inflating a tablet layout or a phone layout for
 * every row depending on the flag fixed at construction. The selected and expanded state lives on
 * the item objects of the list passed in, so the holder of that list sees every change. Each
 * selection change flips the item's selected flag, notifies the OnBoxOfficeProductChangedListener
 * if one is set, collapses all rows and redraws the whole list. The expand toggle leaves at most
 * one row expanded. Callers read the result back through getAllSelectedId or getAllSelectedItems.
 */
package com.calviza.beIN.ui.main.box_office;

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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.BoxOfficeProductsItem;
import com.calviza.beIN.beans.ChannelSlots;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BoxOfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty initial list is replaced by the constructor's argument; getItemCount still guards
     * against a null list.
     */
    private ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems = new ArrayList<>();
    private final boolean isForTablet;
    private final FragmentManager fragmentManager;

    /**
     * Keeps the caller's list reference rather than a copy, so flags set here land on the caller's
     * items.
     */
    public BoxOfficeAdapter(ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems, FragmentManager fragmentManager, boolean isForTablet) {
        this.boxOfficeProductsItems = boxOfficeProductsItems;
        this.isForTablet = isForTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<BoxOfficeProductsItem> getBoxOfficeItems() {
        return boxOfficeProductsItems;
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    public void setBoxOfficeItems(ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems) {
        this.boxOfficeProductsItems = boxOfficeProductsItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: all rows share the layout picked by isForTablet, and
        // onBindViewHolder dispatches on the holder class.
        if (isForTablet) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_box_office, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    /**
     * Opens a details dialog for the item and sets the item to the opposite of the selection state
     * the dialog reports back. For example, if detailItem.isSelected() is true, the item becomes
     * unselected. It then follows the same notify, collapse and redraw sequence as a row tap.
     */
    private void showDetailsDialog(BoxOfficeProductsItem item) {

        PackageDetailsDialogFragment fragment = PackageDetailsDialogFragment.newInstance(item, false);
        fragment.setOnSelectItemListener(detailItem -> {
            if (detailItem.isSelected()) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }

            if (getOnBoxOfficeProductChangedListener() != null) {
                getOnBoxOfficeProductChangedListener().onBoxOfficeProductsChanged();
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        fragment.show(fragmentManager, "d");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the item at the bind position; the click lambdas below instead look it up again by
        // getAdapterPosition when they fire.
        BoxOfficeProductsItem item = boxOfficeProductsItems.get(position);
        if (holder instanceof PackageViewHolderLand) {
            final PackageViewHolderLand holder1 = (PackageViewHolderLand) holder;

            // Passes the item captured at bind time, unlike the root click, which re-reads the
            // list at click time.
            holder1.more.setOnClickListener(v -> showDetailsDialog(item));
            holder1.initData(item, false);

            holder1.root.setOnClickListener(v -> {
                // NO_POSITION (-1) means the holder is no longer bound to a row; returning here
                // avoids calling get(-1).
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Toggles selection of the row currently at this holder's position.
                if (boxOfficeProductsItems.get(holder.getAdapterPosition()).isSelected()) {
                    deselectItem(holder.getAdapterPosition());
                } else {
                    selectItem(holder.getAdapterPosition());
                }

                if (getOnBoxOfficeProductChangedListener() != null) {
                    getOnBoxOfficeProductChangedListener().onBoxOfficeProductsChanged();
                }
                // Collapsing before the full redraw means any row expanded before the tap is shown
                // collapsed afterwards.
                collapseAllViews();
                notifyDataSetChanged();
            });
        } else if (holder instanceof MyViewHolder) {
            initViewHolder(holder, item);
        }
    }

    /**
     * Fills a phone row from the item. The look comes from two flags, expanded and selected,
     * giving four layouts, and the free-price block at the end then overrides some of the price
     * visibility.
     */
    private void initViewHolder(RecyclerView.ViewHolder holder, BoxOfficeProductsItem item) {
        final MyViewHolder holder1 = (MyViewHolder) holder;
        Context context = holder1.headerContainer.getContext();

        // Concatenating with an empty string turns a null display name into the text "null" rather
        // than an empty label.
        holder1.title.setText(item.getDisplayName() + "");


        // The same price string fills both price views here; the block at the end rewrites them
        // again.
        String price = item.getPrice();
        holder1.price.setText(price + "");

        holder1.content.setText(item.getDescription() + "");

        // update second price
        holder1.price2.setText(price + "");

        // The channel slots go to a nested list, and a new KeyValueAdapter with the row's selected
        // flag is built on every bind.
        ArrayList<ChannelSlots> channelSlots = item.getChannelSlots();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        holder1.contentRecyclerView.setLayoutManager(linearLayoutManager);

        boolean selected = item.isSelected();
        KeyValueAdapter adapter = new KeyValueAdapter(selected, channelSlots);
        holder1.contentRecyclerView.setAdapter(adapter);

        // image
        if (item.getChannelLogo() == null || item.getChannelLogo().isEmpty()) {
            holder1.img.setVisibility(View.GONE);
        } else {
            holder1.img.setVisibility(View.VISIBLE);
            Picasso.get().load(item.getChannelLogo()).into(holder1.img);
        }

        // An expanded row shows the content area and hides the header price and unit.
        if (item.isExpanded()) {

            holder1.contentContainer.setVisibility(View.VISIBLE);

            holder1.price.setVisibility(View.GONE);
            holder1.priceUnit.setVisibility(View.GONE);

            holder1.arrowIc.setImageResource(R.drawable.arrow_collapse);

            // Selected expanded rows use the primary colour with white text and show the inner
            // selected icon; the select button reads as deselect.
            if (selected) {
                holder1.headerContainer.setBackgroundResource(R.color.colorPrimary);
                holder1.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder1.selectedIc.setVisibility(View.VISIBLE);
                holder1.selectedIcOuter.setVisibility(View.GONE);

                holder1.arrowIc.setImageResource(R.drawable.arrow_collapse_white);

                holder1.content.setTextColor(Color.WHITE);
                holder1.title.setTextColor(Color.WHITE);

                holder1.price.setTextColor(Color.WHITE);
                holder1.priceUnit.setTextColor(Color.WHITE);

                // update second price
                holder1.priceUnit2.setTextColor(Color.WHITE);
                holder1.time_zone.setTextColor(Color.WHITE);
                holder1.price2.setTextColor(Color.WHITE);

                holder1.selectBtn.setText(R.string.deslect);
                holder1.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
            } else {
                // Unselected expanded rows use white backgrounds, fixed dark text colours and the
                // plain select button with no selected icons.
                holder1.headerContainer.setBackgroundResource(R.color.white);
                holder1.selectBtn.setText(R.string.select);
                holder1.selectedIc.setVisibility(View.GONE);
                holder1.selectedIcOuter.setVisibility(View.GONE);

                holder1.root.setCardBackgroundColor(Color.WHITE);

                holder1.arrowIc.setImageResource(R.drawable.arrow_collapse);

                holder1.content.setTextColor(Color.parseColor("#2b2932"));
                holder1.title.setTextColor(Color.parseColor("#2b2932"));
                holder1.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);

                // update second price
                holder1.price2.setTextColor(Color.parseColor("#767382"));
                holder1.time_zone.setTextColor(Color.parseColor("#767382"));

                holder1.price.setTextColor(Color.parseColor("#767382"));
                holder1.priceUnit.setTextColor(Color.parseColor("#767382"));

                // update second price
                holder1.priceUnit2.setTextColor(Color.parseColor("#767382"));

            }

        } else {
            // A collapsed row hides the content area and shows the header price and unit.
            holder1.contentContainer.setVisibility(View.GONE);

            holder1.price.setVisibility(View.VISIBLE);
            holder1.priceUnit.setVisibility(View.VISIBLE);

            holder1.arrowIc.setImageResource(R.drawable.arrow_expand);

            // Selected collapsed rows show the outer selected icon instead of the inner one, since
            // the content area holding the details is hidden.
            if (selected) {
                holder1.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder1.headerContainer.setBackgroundResource(R.color.colorPrimary);
                holder1.selectedIc.setVisibility(View.GONE);
                holder1.selectedIcOuter.setVisibility(View.VISIBLE);

                holder1.arrowIc.setImageResource(R.drawable.arrow_expand_white);

                holder1.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                holder1.title.setTextColor(Color.WHITE);

                holder1.price.setTextColor(Color.WHITE);
                holder1.priceUnit.setTextColor(Color.WHITE);
                holder1.priceUnit2.setTextColor(Color.WHITE);
                holder1.price2.setTextColor(Color.WHITE);

            } else {
                holder1.title.setTextColor(Color.parseColor("#2b2932"));

                // update second price
                holder1.price2.setTextColor(Color.parseColor("#767382"));
                holder1.price.setTextColor(Color.parseColor("#767382"));
                holder1.priceUnit.setTextColor(Color.parseColor("#767382"));

                // update second price
                holder1.priceUnit2.setTextColor(Color.parseColor("#767382"));

                // Unselected collapsed rows use the white_bg drawable for the header, while the
                // expanded branch uses the plain white colour.
                holder1.root.setCardBackgroundColor(Color.WHITE);
                holder1.headerContainer.setBackgroundResource(R.drawable.white_bg);
                holder1.selectedIc.setVisibility(View.GONE);
                holder1.selectedIcOuter.setVisibility(View.GONE);

                holder1.arrowIc.setImageResource(R.drawable.arrow_expand);
                holder1.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }


        }

        // Runs after the expand branch, so the visibility set here takes precedence. For the price
        // "0", both price views show the free text and both units are hidden; any other price
        // shows both prices and both units.
        if (price.equalsIgnoreCase("0")) {
            holder1.price.setText(R.string.free);
            holder1.price2.setText(R.string.free);
            holder1.priceUnit.setVisibility(View.GONE);
            holder1.priceUnit2.setVisibility(View.GONE);
        } else {
            holder1.priceUnit.setVisibility(View.VISIBLE);
            holder1.priceUnit2.setVisibility(View.VISIBLE);

            holder1.price.setVisibility(View.VISIBLE);
            holder1.price2.setVisibility(View.VISIBLE);
            holder1.price.setText(price + "");
            holder1.price2.setText(price + "");
        }

        // update listeners
        holder1.selectBtn.setOnClickListener(v -> {
            // Same guard as the tablet root click, because a recycled holder may no longer have a
            // position.
            if (holder1.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // The select button and the header both toggle selection with the same notify,
            // collapse and redraw sequence.
            if (boxOfficeProductsItems.get(holder1.getAdapterPosition()).isSelected()) {
                deselectItem(holder1.getAdapterPosition());
            } else {
                selectItem(holder1.getAdapterPosition());
            }
            if (getOnBoxOfficeProductChangedListener() != null) {
                getOnBoxOfficeProductChangedListener().onBoxOfficeProductsChanged();
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        holder1.headerContainer.setOnClickListener(v -> {
            if (holder1.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            if (boxOfficeProductsItems.get(holder1.getAdapterPosition()).isSelected()) {
                deselectItem(holder1.getAdapterPosition());
            } else {
                selectItem(holder1.getAdapterPosition());
            }
            if (getOnBoxOfficeProductChangedListener() != null) {
                getOnBoxOfficeProductChangedListener().onBoxOfficeProductsChanged();
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        // Only changes expansion: selection is untouched and the change listener is not called.
        holder1.toggleBtn.setOnClickListener(v -> {
            if (holder1.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (boxOfficeProductsItems.get(holder1.getAdapterPosition()).isExpanded()) {
                collapseView(holder1.getAdapterPosition());
            } else {
                expandingView(holder1.getAdapterPosition());
            }
            notifyDataSetChanged();
        });

    }

    /**
     * Clears the expanded flag on every item; it does not redraw, so callers follow it with
     * notifyDataSetChanged.
     */
    private void collapseAllViews() {
        for (int i = 0; i < boxOfficeProductsItems.size(); i++) {
            boxOfficeProductsItems.get(i).setExpanded(false);

        }
    }

    /**
     * Collapses one item without touching the others.
     */
    private void collapseView(int position) {
        boxOfficeProductsItems.get(position).setExpanded(false);
    }

    /**
     * Collapses every item before expanding the chosen one, so at most one item is expanded. For
     * example, expanding index 3 while index 1 is open leaves only index 3 expanded.
     */
    private void expandingView(int position) {
        for (int j = 0; j < boxOfficeProductsItems.size(); j++) {
            boxOfficeProductsItems.get(j).setExpanded(false);
        }
        boxOfficeProductsItems.get(position).setExpanded(true);
    }

    private void deselectItem(int position) {
        boxOfficeProductsItems.get(position).setSelected(false);
    }

    private void selectItem(int position) {
        boxOfficeProductsItems.get(position).setSelected(true);
    }

    /**
     * Clears every selected flag but does not notify the adapter, so the rows keep their old look
     * until the list is redrawn.
     */
    public void clearAllSelected() {
        for (int i = 0; i < boxOfficeProductsItems.size(); i++) {
            boxOfficeProductsItems.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list reference is null instead of throwing.
        return boxOfficeProductsItems != null ? boxOfficeProductsItems.size() : 0;
    }

    /**
     * Holds the phone-row views of vh_box_office, looked up once per holder in findViews.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView priceUnit, priceUnit2;
        public TextView title, price, content, selectBtn, price2, time_zone;
        public ImageView arrowIc, img, selectedIc, selectedIcOuter;
        public ConstraintLayout contentContainer;
        public LinearLayout headerContainer;
        public FrameLayout toggleBtn;
        public RecyclerView contentRecyclerView;
        private CardView root;

        private void findViews(View view) {
            root = view.findViewById(R.id.root);
            img = view.findViewById(R.id.img);
            headerContainer = view.findViewById(R.id.header_container);
            contentContainer = view.findViewById(R.id.content_container);
            title = view.findViewById(R.id.title);

            time_zone = view.findViewById(R.id.time_zone);

            price = view.findViewById(R.id.price);
            arrowIc = view.findViewById(R.id.arrow_ic);
            content = view.findViewById(R.id.content);
            contentRecyclerView = view.findViewById(R.id.content_1);
            // Add second price
            price2 = view.findViewById(R.id.price_2);

            selectBtn = view.findViewById(R.id.select_btn);
            priceUnit = view.findViewById(R.id.price_unit);
            // update second price unit
            priceUnit2 = view.findViewById(R.id.price_unit_2);

            toggleBtn = view.findViewById(R.id.toggle_btn);
            selectedIc = view.findViewById(R.id.selected_ic);
            selectedIcOuter = view.findViewById(R.id.selected_ic_outer);
        }

        public MyViewHolder(View v) {
            super(v);
            findViews(v);
        }


    }

    /**
     * Takes no arguments; listeners read the new state through getAllSelectedId or
     * getAllSelectedItems.
     */
    public interface OnBoxOfficeProductChangedListener {
        void onBoxOfficeProductsChanged();
    }

    /**
     * Null until set, and every call site checks it for null first.
     */
    private OnBoxOfficeProductChangedListener onBoxOfficeProductChangedListener;

    public OnBoxOfficeProductChangedListener getOnBoxOfficeProductChangedListener() {
        return onBoxOfficeProductChangedListener;
    }

    public void setOnBoxOfficeProductChangedListener(OnBoxOfficeProductChangedListener onBoxOfficeProductChangedListener) {
        this.onBoxOfficeProductChangedListener = onBoxOfficeProductChangedListener;
    }

    /**
     * Marks the first item whose product ID equals the given item's ID as selected and stops
     * there. It does not deselect other items, and it redraws only when a match is found; with no
     * match, nothing changes.
     */
    public void setCurrentSelected(BoxOfficeProductsItem selectedItem) {
        for (int i = 0; i < boxOfficeProductsItems.size(); i++) {
            if (selectedItem.getProductID().equals(boxOfficeProductsItems.get(i).getProductID())) {
                boxOfficeProductsItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Collects the IDs of selected items in list order; an empty list is returned when nothing is
     * selected.
     */
    public ArrayList<String> getAllSelectedId() {
        ArrayList<String> selectedItemsId = new ArrayList<>();

        for (int i = 0; i < boxOfficeProductsItems.size(); i++) {
            BoxOfficeProductsItem data = boxOfficeProductsItems.get(i);

            if (data.isSelected()) {
                selectedItemsId.add(data.getProductID());
            }
        }

        return selectedItemsId;
    }

    /**
     * Returns the selected item objects themselves in list order, so changes to them affect this
     * adapter's data.
     */
    public ArrayList<BoxOfficeProductsItem> getAllSelectedItems() {
        ArrayList<BoxOfficeProductsItem> selectedItems = new ArrayList<>();

        for (int i = 0; i < boxOfficeProductsItems.size(); i++) {
            BoxOfficeProductsItem data = boxOfficeProductsItems.get(i);

            if (data.isSelected()) {
                selectedItems.add(data);
            }
        }

        return selectedItems;
    }

}
