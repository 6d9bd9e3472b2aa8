/*
 * Shows add-on items in a RecyclerView and lets the user select at most one, and on phones expand
 * one row at a time to read its details. The layout and holder type come from the tablet flag:
 * tablet rows reuse PackageViewHolderLand and open a details dialog, while phone rows use
 * MyViewHolder and are drawn by initData from each item's expanded and selected flags. Those flags
 * live on the AddonItem objects themselves, so the list is the only state. Every click handler
 * clears the flags, sets new ones, reports the result to the optional listener and then calls
 * notifyDataSetChanged so that every visible row rebinds from the updated items.
 */
package com.calviza.beIN.ui.subscribe.addons;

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
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;

import java.util.ArrayList;

/**
 * Row state is never kept in the holders. A rebind always rereads isSelected and isExpanded from
 * the item, so changing a flag without refreshing leaves the screen stale.
 */
public class AddOnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnAddOnSelectListener onAddOnSelectListener;
    /**
     * The constructor and setAddonItems replace this empty list. getItemCount still returns 0 if a
     * null list was passed in.
     */
    private ArrayList<AddonItem> addonItems = new ArrayList<>();
    /**
     * Fixed at construction. It alone picks the layout and holder class for every row, and the
     * viewType argument is ignored.
     */
    private boolean isForTablet;
    /**
     * Used only to show PackageDetailsDialogFragment from tablet rows. Phone rows never touch it.
     */
    private FragmentManager fragmentManager;
    /**
     * Phone row holder for vh_add_on. It looks up its views once, and initData then sets their
     * text, colours and visibility on every bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both containers are hidden once in findViews. initData never changes them, so they stay
         * GONE even when the holder is recycled.
         */
        private View original_price_container, original_price_container_2;
        public LinearLayout headerContainer;
        public ConstraintLayout contentContainer;
        public TextView title;
        public TextView price;
        public ImageView arrowIc;
        private ImageView img;
        public ImageView selectedIc;
        public ImageView selectedIcOuter;
        public TextView content;
        public TextView selectBtn;
        public TextView monthlyTxt, monthlyTxt2;
        public TextView price2;
        public TextView separator, separator2;
        public TextView priceUnit, priceUnit2;
        private FrameLayout toggleBtn;
        private CardView root;

        /**
         * Every id must exist in vh_add_on. A missing one leaves a null field that fails later in
         * initData, or at once for the two original-price containers.
         */
        private void findViews(View itemView) {
            root = itemView.findViewById(R.id.root);
            headerContainer = itemView.findViewById(R.id.header_container);
            contentContainer = itemView.findViewById(R.id.content_container);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            arrowIc = itemView.findViewById(R.id.arrow_ic);
            content = itemView.findViewById(R.id.content);
            price2 = itemView.findViewById(R.id.price_2);
            selectBtn = itemView.findViewById(R.id.select_btn);
            img = itemView.findViewById(R.id.img);
            monthlyTxt = itemView.findViewById(R.id.unit_txt);
            monthlyTxt2 = itemView.findViewById(R.id.unit_txt_2);
            separator = itemView.findViewById(R.id.separator);
            separator2 = itemView.findViewById(R.id.separator_2);
            this.priceUnit = itemView.findViewById(R.id.price_unit);
            this.priceUnit2 = itemView.findViewById(R.id.price_unit_2);
            toggleBtn = itemView.findViewById(R.id.toggle_btn);
            selectedIc = itemView.findViewById(R.id.selected_ic);
            selectedIcOuter = itemView.findViewById(R.id.selected_ic_outer);
            original_price_container = itemView.findViewById(R.id.original_price_container);
            original_price_container_2 = itemView.findViewById(R.id.original_price_container_2);
            original_price_container.setVisibility(View.GONE);
            original_price_container_2.setVisibility(View.GONE);
        }

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the selected and expanded
     * flags set here also change the caller's AddonItem objects.
     */
    public AddOnsAdapter(ArrayList<AddonItem> addonItems, FragmentManager fragmentManager, boolean isForTablet) {
        this.addonItems = addonItems;
        this.isForTablet = isForTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<AddonItem> getAddonItems() {
        return addonItems;
    }

    /**
     * Swaps the whole list and rebinds every row. Any flags already set on the new items are drawn
     * as they are.
     */
    public void setAddonItems(ArrayList<AddonItem> addonItems) {
        this.addonItems = addonItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        if (isForTablet) {
            View packageRow = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(packageRow);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vh_add_on, parent, false);
            return new MyViewHolder(v);
        }
    }

    /**
     * Opens the details dialog for one tablet item. The dialog's select callback toggles selection
     * the same way a row click does: if the item is already selected, every item is cleared and
     * onNoSelection is sent; otherwise all are cleared and this one is selected. Either way all
     * rows collapse and the whole list rebinds. The fragment is shown under the tag "d".
     */
    private void showDetailsDialog(AddonItem item) {
        PackageDetailsDialogFragment packageDetailsDialogFragment = PackageDetailsDialogFragment.newInstance(item, false);
        // selectedItem is what the dialog hands back. It is cast to AddonItem before it goes to
        // the listener.
        packageDetailsDialogFragment.setOnSelectItemListener((selectedItem) -> {
            if (selectedItem.isSelected()) {
                clearAllSelected();
                if (getOnAddOnSelectListener() != null) {
                    getOnAddOnSelectListener().onNoSelection();
                }
            } else {
                clearAllSelected();
                selectedItem.setSelected(true);
                if (getOnAddOnSelectListener() != null) {
                    getOnAddOnSelectListener().onAddOnSelected((AddonItem) selectedItem);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        packageDetailsDialogFragment.show(fragmentManager, "d");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The item is captured at bind time, and the tablet click lambdas act on this object. The
        // phone handlers instead reread the item at the holder's current adapter position.
        final AddonItem item = addonItems.get(position);
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            initData(myViewHolder, item);
        } else if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand packageViewHolderLand = (PackageViewHolderLand) holder;
            // The "more" control opens the details dialog, where the same select or deselect
            // choice can be made.
            packageViewHolderLand.more.setOnClickListener((v) -> {
                showDetailsDialog(item);
            });
            packageViewHolderLand.initData(item, false);
            // A tap on the whole tablet card toggles its selection. Selecting it clears every
            // other item first, which keeps at most one selected.
            packageViewHolderLand.root.setOnClickListener((v) -> {
                if (item.isSelected()) {
                    clearAllSelected();
                    if (getOnAddOnSelectListener() != null) {
                        getOnAddOnSelectListener().onNoSelection();
                    }
                } else {
                    clearAllSelected();
                    item.setSelected(true);
                    if (getOnAddOnSelectListener() != null) {
                        getOnAddOnSelectListener().onAddOnSelected(item);
                    }
                }
                collapseAllViews();
                notifyDataSetChanged();
            });
        }

    }

    /**
     * Draws a phone row in two passes. First a price pass sets the texts and shows or hides the
     * price parts for free or paid items. Then an expanded or collapsed pass overrides visibility
     * and colours. The collapsed branch forces price, priceUnit, monthlyTxt and separator visible,
     * so it repeats the price pass at its end; for a collapsed free item, price is made visible at
     * 257 and hidden again at 303.
     */
    private void initData(final MyViewHolder myViewHolder, AddonItem item) {
        Context context = myViewHolder.headerContainer.getContext();
        myViewHolder.title.setText("" + item.getDisplayName());
        // Must not be null, because equalsIgnoreCase is called on it below.
        String price = item.getPrice();
        myViewHolder.price.setText(price + "");
        myViewHolder.content.setText("" + item.getDescription());
        myViewHolder.price2.setText(price + "");
        myViewHolder.monthlyTxt.setText(item.getUnit() + "");
        myViewHolder.monthlyTxt2.setText(item.getUnit() + "");

        myViewHolder.img.setVisibility(View.GONE);


        // Only the exact text "0" counts as free. Then both unit labels read the free string and
        // all price figures and separators are hidden. A value such as "0.00" takes the paid
        // branch.
        if (price.equalsIgnoreCase("0")) {
            myViewHolder.monthlyTxt.setText(R.string.free);
            myViewHolder.monthlyTxt2.setText(R.string.free);
            myViewHolder.price.setVisibility(View.GONE);
            myViewHolder.price2.setVisibility(View.GONE);
            myViewHolder.priceUnit.setVisibility(View.GONE);
            myViewHolder.priceUnit2.setVisibility(View.GONE);
            myViewHolder.separator.setVisibility(View.GONE);
            myViewHolder.separator2.setVisibility(View.GONE);
        } else {
            myViewHolder.priceUnit.setVisibility(View.VISIBLE);
            myViewHolder.priceUnit2.setVisibility(View.VISIBLE);
            myViewHolder.price.setVisibility(View.VISIBLE);
            myViewHolder.price2.setVisibility(View.VISIBLE);
            myViewHolder.price.setText(price + "");
            myViewHolder.price2.setText(price + "");
            // A null unit becomes empty text. The separators are hidden when the unit is empty, so
            // a paid item with no unit shows just the price and price unit.
            String unit = item.getUnit() == null ? "" : item.getUnit();
            myViewHolder.monthlyTxt.setText(unit + "");
            myViewHolder.monthlyTxt2.setText(unit + "");
            if (unit == null || unit.isEmpty()){
                myViewHolder.separator.setVisibility(View.GONE);
                myViewHolder.separator2.setVisibility(View.GONE);
            } else {
                myViewHolder.separator.setVisibility(View.VISIBLE);
                myViewHolder.separator2.setVisibility(View.VISIBLE);
            }
        }


        // When expanded, the details area is shown and the header's price parts are hidden. The
        // price is then seen only through price2 and the other "2" views.
        if (item.isExpanded()) {
            myViewHolder.contentContainer.setVisibility(View.VISIBLE);
            myViewHolder.price.setVisibility(View.GONE);
            myViewHolder.priceUnit.setVisibility(View.GONE);
            myViewHolder.monthlyTxt.setVisibility(View.GONE);
            myViewHolder.separator.setVisibility(View.GONE);
            myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);

            // The selected expanded row turns primary-coloured with white text on every price
            // view, and the select button switches to its deselect label and background.
            if (item.isSelected()) {
                myViewHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                myViewHolder.content.setTextColor(Color.WHITE);
                myViewHolder.title.setTextColor(Color.WHITE);
                myViewHolder.monthlyTxt.setTextColor(Color.WHITE);
                myViewHolder.separator.setTextColor(Color.WHITE);
                myViewHolder.price.setTextColor(Color.WHITE);
                myViewHolder.priceUnit.setTextColor(Color.WHITE);
                myViewHolder.monthlyTxt2.setTextColor(Color.WHITE);
                myViewHolder.separator2.setTextColor(Color.WHITE);
                myViewHolder.price2.setTextColor(Color.WHITE);
                myViewHolder.priceUnit2.setTextColor(Color.WHITE);
                myViewHolder.selectedIc.setVisibility(View.VISIBLE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.selectBtn.setText(R.string.deslect);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
            } else {
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.headerContainer.setBackgroundResource(R.color.white);
                myViewHolder.selectBtn.setText(R.string.select);
                myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                myViewHolder.content.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.separator2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                myViewHolder.separator.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
            }

        } else {
            // When collapsed, the details area is hidden and the header price parts are forced
            // visible. The price pass is then repeated below to hide them again for free items or
            // empty units.
            myViewHolder.contentContainer.setVisibility(View.GONE);
            myViewHolder.price.setVisibility(View.VISIBLE);
            myViewHolder.priceUnit.setVisibility(View.VISIBLE);

            myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
            myViewHolder.monthlyTxt.setVisibility(View.VISIBLE);
            myViewHolder.separator.setVisibility(View.VISIBLE);

            // A selected collapsed row shows the outer selection icon, not the inner one used when
            // expanded.
            if (item.isSelected()) {
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.VISIBLE);
                myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                myViewHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                myViewHolder.title.setTextColor(Color.WHITE);
                myViewHolder.monthlyTxt.setTextColor(Color.WHITE);
                myViewHolder.separator.setTextColor(Color.WHITE);
                myViewHolder.price.setTextColor(Color.WHITE);
                myViewHolder.priceUnit.setTextColor(Color.WHITE);
                myViewHolder.monthlyTxt2.setTextColor(Color.WHITE);
                myViewHolder.separator2.setTextColor(Color.WHITE);
                myViewHolder.price2.setTextColor(Color.WHITE);
                myViewHolder.priceUnit2.setTextColor(Color.WHITE);
            } else {
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.separator2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                myViewHolder.separator.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
                myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                myViewHolder.headerContainer.setBackgroundResource(R.drawable.white_bg);
                myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }



            // This repeats the price pass because the lines above made price, priceUnit,
            // monthlyTxt and separator visible without regard to price or unit.
            if (price.equalsIgnoreCase("0")) {
                myViewHolder.monthlyTxt.setText(R.string.free);
                myViewHolder.monthlyTxt2.setText(R.string.free);
                myViewHolder.price.setVisibility(View.GONE);
                myViewHolder.price2.setVisibility(View.GONE);
                myViewHolder.priceUnit.setVisibility(View.GONE);
                myViewHolder.priceUnit2.setVisibility(View.GONE);
                myViewHolder.separator.setVisibility(View.GONE);
                myViewHolder.separator2.setVisibility(View.GONE);
            } else {
                myViewHolder.priceUnit.setVisibility(View.VISIBLE);
                myViewHolder.priceUnit2.setVisibility(View.VISIBLE);
                myViewHolder.price.setVisibility(View.VISIBLE);
                myViewHolder.price2.setVisibility(View.VISIBLE);
                myViewHolder.price.setText(price + "");
                myViewHolder.price2.setText(price + "");
                String unit = item.getUnit() == null ? "" : item.getUnit();
                myViewHolder.monthlyTxt.setText(unit + "");
                myViewHolder.monthlyTxt2.setText(unit + "");
                if (unit == null || unit.isEmpty()){
                    myViewHolder.separator.setVisibility(View.GONE);
                    myViewHolder.separator2.setVisibility(View.GONE);
                } else {
                    myViewHolder.separator.setVisibility(View.VISIBLE);
                    myViewHolder.separator2.setVisibility(View.VISIBLE);
                }
            }
        }


        // The position is read at click time, and NO_POSITION guards rows that are being removed
        // or not yet laid out. Selecting clears the others first, so at most one item is selected,
        // and all rows collapse afterwards.
        myViewHolder.selectBtn.setOnClickListener((v) -> {
            if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The selection state is read from the list at the current position, while the
            // listener below is handed the item captured when this row was bound.
            if (addonItems.get(myViewHolder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                if (getOnAddOnSelectListener() != null)
                    getOnAddOnSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectAddOnItem(myViewHolder.getAdapterPosition());
                if (getOnAddOnSelectListener() != null)
                    getOnAddOnSelectListener().onAddOnSelected(item);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        // A tap on the header behaves exactly like the select button: it toggles selection,
        // notifies the listener, collapses all rows and rebinds.
        myViewHolder.headerContainer.setOnClickListener((v) -> {
            if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (addonItems.get(myViewHolder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                if (getOnAddOnSelectListener() != null)
                    getOnAddOnSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectAddOnItem(myViewHolder.getAdapterPosition());
                if (getOnAddOnSelectListener() != null)
                    getOnAddOnSelectListener().onAddOnSelected(item);
            }

            collapseAllViews();
            notifyDataSetChanged();
        });
        // Toggles only expansion and never selection. Expanding one row collapses all the others,
        // so at most one row is open at a time.
        myViewHolder.toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (addonItems.get(myViewHolder.getAdapterPosition()).isExpanded()) {
                    collapseView(myViewHolder.getAdapterPosition());
                } else {
                    expandingView(myViewHolder.getAdapterPosition());
                }
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Called after every selection change, so a row that has just been selected or deselected is
     * always redrawn collapsed.
     */
    private void collapseAllViews() {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setExpanded(false);
        }
    }

    /**
     * Clears only this row's flag. The caller refreshes the list afterwards.
     */
    private void collapseView(int position) {
        addonItems.get(position).setExpanded(false);
    }

    /**
     * All rows are collapsed before the target is opened, which keeps a single expanded row. For
     * example, with row 1 open, expanding row 3 leaves only row 3 expanded.
     */
    private void expandingView(int expandedPosition) {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setExpanded(false);
        }
        addonItems.get(expandedPosition).setExpanded(true);
    }

    /**
     * Does not clear other items. Callers run clearAllSelected first to keep the single-selection
     * rule.
     */
    private void selectAddOnItem(int position) {
        addonItems.get(position).setSelected(true);
    }

    /**
     * Public and silent: it does not notify the RecyclerView, so an outside caller must refresh
     * the list to see the change.
     */
    public void clearAllSelected() {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so no binding happens.
        if (addonItems != null)
            return addonItems.size();
        else
            return 0;
    }

    public OnAddOnSelectListener getOnAddOnSelectListener() {
        return onAddOnSelectListener;
    }

    public void setOnAddOnSelectListener(OnAddOnSelectListener onAddOnSelectListener) {
        this.onAddOnSelectListener = onAddOnSelectListener;
    }


    /**
     * Marks the first item whose product ID equals the given item's ID and rebinds only when a
     * match is found. Other items keep their flags, since nothing is cleared here.
     * item.getProductID() must be non-null because equals is called on it. If items 0 and 2 share
     * the ID, only item 0 is marked.
     */
    public void setCurrentSelected(AddonItem item) {
        for (int i = 0; i < addonItems.size(); i++) {
            if (item.getProductID().equals(addonItems.get(i).getProductID())) {
                addonItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
