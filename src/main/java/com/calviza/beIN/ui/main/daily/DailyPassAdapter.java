/*
 * Lists daily pass products for single selection, either as tablet cards or as expandable phone
 * cards; the tablet flag picks one form for the whole adapter. Selection and expansion state live
 * on the product objects themselves. Each select or deselect path clears all selections, sets or
 * unsets one item, collapses every row, notifies the optional listener and then redraws the whole
 * list with notifyDataSetChanged, so the next bind reads fresh flags. A details dialog, opened
 * from the tablet card, feeds its choice back through the same clear, select and collapse steps.
 * Callers can read the current choice back as product objects or as a bracketed string of product
 * IDs.
 */
package com.calviza.beIN.ui.main.daily;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.DailyPassProduct;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;

import java.util.ArrayList;

public class DailyPassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set once at construction and decides in onCreateViewHolder which layout and holder every row
     * uses. onBindViewHolder then branches on the holder's type, not on this flag.
     */
    private final boolean isForTablet;
    /**
     * Used only to show the package details dialog from the tablet card's more button.
     */
    private final FragmentManager fragmentManager;
    /**
     * The constructor and the setter both assign the caller's list directly. The selected and
     * expanded flags set here therefore change the caller's own product objects.
     */
    private ArrayList<DailyPassProduct> addonItems = new ArrayList<>();
    /**
     * Optional, since every notification site checks it for null; leaving it unset only skips the
     * callbacks.
     */
    private DailyPassSelectListener onAddOn2SelectListener;

    public DailyPassAdapter(ArrayList<DailyPassProduct> addonItems, FragmentManager fragmentManager, boolean isForTablet) {
        this.addonItems = addonItems;
        this.isForTablet = isForTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<DailyPassProduct> getAddonItems() {
        return addonItems;
    }

    /**
     * Replaces the list and redraws every row. Selection and expansion flags come with the new
     * items and are not reset.
     */
    public void setAddonItems(ArrayList<DailyPassProduct> addonItems) {
        this.addonItems = addonItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches return a holder type that onBindViewHolder tests with instanceof to choose
        // its binding code.
        if (isForTablet) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_add_on, parent, false);
            return new MyViewHolder(v);
        }

    }

    /**
     * The dialog's callback gets the item back and applies the same toggle as a card tap. An item
     * that is already selected ends with nothing selected and a call to onNoSelection. Any other
     * item becomes the only selected one and is reported through onDailyPassSelected. The returned
     * item is cast to DailyPassProduct, so the dialog must hand back the kind of object it was
     * given.
     */
    private void showDetailsDialog(AddonItem item) {
        PackageDetailsDialogFragment  packageDetailsDialogFragment = PackageDetailsDialogFragment.newInstance(item, false);
        packageDetailsDialogFragment.setOnSelectItemListener(generalItem -> {
            if (generalItem.isSelected()) {
                clearAllSelected();
                if (getOnAddOn2SelectListener() != null)
                    getOnAddOn2SelectListener().onNoSelection();
            } else {
                clearAllSelected();
                generalItem.setSelected(true);
                if (getOnAddOn2SelectListener() != null)
                    getOnAddOn2SelectListener().onDailyPassSelected((DailyPassProduct) generalItem);
            }

            // Any selection change collapses every row and redraws the whole list, because several
            // rows change color at once.
            collapseAllViews();
            notifyDataSetChanged();
        });
        packageDetailsDialogFragment.show(fragmentManager, "d");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Read once here and captured by the listeners below, so the callbacks report this bound
        // object.
        DailyPassProduct item = addonItems.get(position);

        // Tablet cards are selected by tapping the whole card and show details through a dialog.
        // Phone cards, in the other branch, have separate select, header and expand controls.
        if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand viewHolderTablet = (PackageViewHolderLand) holder;
            viewHolderTablet.more.setOnClickListener(v -> showDetailsDialog(item));
            viewHolderTablet.initData(item, false);

            // Looks up the item by the position given to this bind. Tapping the selected card
            // clears everything and reports no selection. Tapping any other card clears the rest,
            // selects this one and reports it.
            viewHolderTablet.root.setOnClickListener(v -> {
                if (addonItems.get(position).isSelected()) {
                    clearAllSelected();
                    deSelectedItem(position);
                    if (getOnAddOn2SelectListener() != null)
                        getOnAddOn2SelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    setSelectedItem(position);
                    if (getOnAddOn2SelectListener() != null)
                        getOnAddOn2SelectListener().onDailyPassSelected(item);
                }

                collapseAllViews();
                notifyDataSetChanged();
            });

        } else if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolderPhone = (MyViewHolder) holder;
            // The context comes from the card's own views and is needed to resolve the primary
            // color resource for the card background.
            Context context = viewHolderPhone.headerContainer.getContext();
            // Texts are written before any visibility is decided. The empty-string concatenation
            // shows a null name, description or unit as the word null.
            viewHolderPhone.title.setText("" + item.getDisplayName());
            String price = item.getPrice();
            viewHolderPhone.price.setText("" + price);
            viewHolderPhone.content.setText("" + item.getDescriptionHeader());
            viewHolderPhone.price2.setText("" + price);
            String unit = item.getUnit();
            viewHolderPhone.monthlyTxt.setText("" + unit);
            viewHolderPhone.monthlyTxt2.setText("" + unit);
            // The image view is hidden on every bind.
            viewHolderPhone.img.setVisibility(View.GONE);



            //if offer is Free
            if (price.equalsIgnoreCase("0")) {
                // A price counts as free only when the string equals "0", ignoring case and
                // without parsing, so "0.0" is treated as paid. For a free price both unit labels
                // show the free text, and every price, unit and separator view is hidden. price
                // must not be null here, or equalsIgnoreCase throws.
                viewHolderPhone.monthlyTxt.setText(R.string.free);
                viewHolderPhone.monthlyTxt2.setText(R.string.free);
                viewHolderPhone.price.setVisibility(View.GONE);
                viewHolderPhone.originalPriceContainer.setVisibility(View.GONE);
                viewHolderPhone.price2.setVisibility(View.GONE);
                viewHolderPhone.priceUnit.setVisibility(View.GONE);
                viewHolderPhone.priceUnit2.setVisibility(View.GONE);
                viewHolderPhone.separator.setVisibility(View.GONE);
                viewHolderPhone.separator2.setVisibility(View.GONE);
            } else {
                // A paid price makes visible again every view the free branch may have hidden on a
                // recycled holder, and rewrites the price and unit text.
                viewHolderPhone.originalPriceContainer.setVisibility(View.VISIBLE);
                viewHolderPhone.priceUnit.setVisibility(View.VISIBLE);
                viewHolderPhone.priceUnit2.setVisibility(View.VISIBLE);
                viewHolderPhone.price.setVisibility(View.VISIBLE);
                viewHolderPhone.price2.setVisibility(View.VISIBLE);
                viewHolderPhone.price.setText("" + price);
                viewHolderPhone.price2.setText("" + price);
                viewHolderPhone.separator.setVisibility(View.VISIBLE);
                viewHolderPhone.separator2.setVisibility(View.VISIBLE);

                viewHolderPhone.monthlyTxt.setText("" + unit);
                viewHolderPhone.monthlyTxt2.setText("" + unit);

                // Separators sit between price and unit, so they are hidden when there is no unit.
                // For example, a unit of "" shows the price alone, with no separator.
                if (unit == null || unit.isEmpty()) {
                    viewHolderPhone.separator.setVisibility(View.GONE);
                    viewHolderPhone.separator2.setVisibility(View.GONE);
                } else {
                    viewHolderPhone.separator.setVisibility(View.VISIBLE);
                    viewHolderPhone.separator2.setVisibility(View.VISIBLE);
                }
            }


            // Expanded rows show the content area and its second price line. They hide the
            // header's price, unit, separator and original price container.
            if (addonItems.get(position).isExpanded()) {
                viewHolderPhone.contentContainer.setVisibility(View.VISIBLE);
                viewHolderPhone.price.setVisibility(View.GONE);
                viewHolderPhone.priceUnit.setVisibility(View.GONE);
                viewHolderPhone.monthlyTxt.setVisibility(View.GONE);
                viewHolderPhone.separator.setVisibility(View.GONE);
                viewHolderPhone.originalPriceContainer.setVisibility(View.GONE);
                viewHolderPhone.arrowIc.setImageResource(R.drawable.arrow_collapse);

                // Selected rows get the primary background with white text and icons, the filled
                // selected icon and the deselect button. Every text view gets an explicit color in
                // both branches, because a recycled holder keeps whatever colors the previous item
                // left.
                if (addonItems.get(position).isSelected()) {
                    viewHolderPhone.headerContainer.setBackgroundResource(R.color.colorPrimary);
                    viewHolderPhone.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

                    viewHolderPhone.content.setTextColor(Color.WHITE);
                    viewHolderPhone.title.setTextColor(Color.WHITE);
                    viewHolderPhone.arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                    viewHolderPhone.selectedIc.setVisibility(View.VISIBLE);
                    viewHolderPhone.selectedIcOuter.setVisibility(View.GONE);
                    viewHolderPhone.monthlyTxt.setTextColor(Color.WHITE);
                    viewHolderPhone.separator.setTextColor(Color.WHITE);
                    viewHolderPhone.price.setTextColor(Color.WHITE);
                    viewHolderPhone.priceUnit.setTextColor(Color.WHITE);
                    viewHolderPhone.monthlyTxt2.setTextColor(Color.WHITE);
                    viewHolderPhone.separator2.setTextColor(Color.WHITE);
                    viewHolderPhone.price2.setTextColor(Color.WHITE);
                    viewHolderPhone.priceUnit2.setTextColor(Color.WHITE);
                    viewHolderPhone.selectBtn.setText(R.string.deslect);
                    viewHolderPhone.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                    viewHolderPhone.originalPrice.setTextColor(Color.WHITE);
                    viewHolderPhone.originalPrice_2.setTextColor(Color.WHITE);
                    viewHolderPhone.originalPriceUnit_2.setTextColor(Color.WHITE);
                    viewHolderPhone.originalPriceUnit.setTextColor(Color.WHITE);

                } else {
                    // Unselected expanded rows get a white header and card, fixed hex text colors,
                    // no selected icons and the select button.
                    viewHolderPhone.headerContainer.setBackgroundResource(R.color.white);
                    viewHolderPhone.selectBtn.setText(R.string.select);
                    viewHolderPhone.root.setCardBackgroundColor(Color.WHITE);
                    viewHolderPhone.arrowIc.setImageResource(R.drawable.arrow_collapse);
                    viewHolderPhone.selectedIc.setVisibility(View.GONE);
                    viewHolderPhone.selectedIcOuter.setVisibility(View.GONE);
                    viewHolderPhone.content.setTextColor(Color.parseColor("#2b2932"));
                    viewHolderPhone.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                    viewHolderPhone.title.setTextColor(Color.parseColor("#2b2932"));
                    viewHolderPhone.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.separator2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.price2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.priceUnit2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.separator.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.price.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.priceUnit.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPrice.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                }
            } else {
                // Collapsed rows hide the content area and force the header's price, unit,
                // separator and original price container visible. Because of that, the free-price
                // and unit rules are applied again further down.
                viewHolderPhone.contentContainer.setVisibility(View.GONE);
                viewHolderPhone.price.setVisibility(View.VISIBLE);
                viewHolderPhone.originalPriceContainer.setVisibility(View.VISIBLE);
                viewHolderPhone.priceUnit.setVisibility(View.VISIBLE);
                viewHolderPhone.arrowIc.setImageResource(R.drawable.arrow_expand);
                viewHolderPhone.monthlyTxt.setVisibility(View.VISIBLE);
                viewHolderPhone.separator.setVisibility(View.VISIBLE);

                // A collapsed selected row shows the outer selected icon instead of the filled one
                // used when expanded.
                if (addonItems.get(position).isSelected()) {
                    viewHolderPhone.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    viewHolderPhone.headerContainer.setBackgroundResource(R.color.colorPrimary);

                    viewHolderPhone.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                    viewHolderPhone.selectedIc.setVisibility(View.GONE);
                    viewHolderPhone.selectedIcOuter.setVisibility(View.VISIBLE);
                    viewHolderPhone.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);

                    viewHolderPhone.title.setTextColor(Color.WHITE);
                    viewHolderPhone.monthlyTxt.setTextColor(Color.WHITE);
                    viewHolderPhone.separator.setTextColor(Color.WHITE);
                    viewHolderPhone.price.setTextColor(Color.WHITE);
                    viewHolderPhone.priceUnit.setTextColor(Color.WHITE);

                    viewHolderPhone.monthlyTxt2.setTextColor(Color.WHITE);
                    viewHolderPhone.separator2.setTextColor(Color.WHITE);
                    viewHolderPhone.price2.setTextColor(Color.WHITE);
                    viewHolderPhone.priceUnit2.setTextColor(Color.WHITE);

                    viewHolderPhone.originalPrice.setTextColor(Color.WHITE);
                    viewHolderPhone.originalPrice_2.setTextColor(Color.WHITE);
                    viewHolderPhone.originalPriceUnit.setTextColor(Color.WHITE);
                    viewHolderPhone.originalPriceUnit_2.setTextColor(Color.WHITE);
                } else {
                    // Collapsed unselected rows get fixed hex text colors, a white card and header
                    // drawable, no selected icons and the select button background.
                    viewHolderPhone.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.separator2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.price2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.priceUnit2.setTextColor(Color.parseColor("#767382"));

                    viewHolderPhone.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.separator.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.price.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.priceUnit.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.root.setCardBackgroundColor(Color.WHITE);
                    viewHolderPhone.headerContainer.setBackgroundResource(R.drawable.white_bg);

                    viewHolderPhone.originalPrice.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                    viewHolderPhone.title.setTextColor(Color.parseColor("#2b2932"));
                    viewHolderPhone.arrowIc.setImageResource(R.drawable.arrow_expand);
                    viewHolderPhone.selectedIc.setVisibility(View.GONE);
                    viewHolderPhone.selectedIcOuter.setVisibility(View.GONE);
                    viewHolderPhone.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                }

                // Repeats the free and unit checks from above, because the collapsed branch has
                // just made the header price, unit and separator visible again.
                if (price.equalsIgnoreCase("0")) {
                    viewHolderPhone.monthlyTxt.setText(R.string.free);
                    viewHolderPhone.monthlyTxt2.setText(R.string.free);
                    viewHolderPhone.price.setVisibility(View.GONE);
                    viewHolderPhone.originalPriceContainer.setVisibility(View.GONE);
                    viewHolderPhone.price2.setVisibility(View.GONE);
                    viewHolderPhone.priceUnit.setVisibility(View.GONE);
                    viewHolderPhone.priceUnit2.setVisibility(View.GONE);
                    viewHolderPhone.separator.setVisibility(View.GONE);
                    viewHolderPhone.separator2.setVisibility(View.GONE);
                } else {
                    viewHolderPhone.priceUnit.setVisibility(View.VISIBLE);
                    viewHolderPhone.priceUnit2.setVisibility(View.VISIBLE);
                    viewHolderPhone.price.setVisibility(View.VISIBLE);
                    viewHolderPhone.originalPriceContainer.setVisibility(View.VISIBLE);
                    viewHolderPhone.price2.setVisibility(View.VISIBLE);
                    viewHolderPhone.price.setText("" + price);
                    viewHolderPhone.price2.setText("" + price);
                    viewHolderPhone.separator.setVisibility(View.VISIBLE);
                    viewHolderPhone.separator2.setVisibility(View.VISIBLE);

                    viewHolderPhone.monthlyTxt.setText("" + unit);
                    viewHolderPhone.monthlyTxt2.setText("" + unit);

                    if (unit == null || unit.isEmpty()) {
                        viewHolderPhone.separator.setVisibility(View.GONE);
                        viewHolderPhone.separator2.setVisibility(View.GONE);
                    } else {
                        viewHolderPhone.separator.setVisibility(View.VISIBLE);
                        viewHolderPhone.separator2.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Handlers are set on every bind, replacing the ones a recycled holder had. Each asks
            // the holder for its adapter position at click time. It returns early on NO_POSITION,
            // which the holder reports while it is not bound to a row.
            viewHolderPhone.selectBtn.setOnClickListener(v -> {
                if (viewHolderPhone.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (addonItems.get(viewHolderPhone.getAdapterPosition()).isSelected()) {
                    clearAllSelected();
                    deSelectedItem(viewHolderPhone.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null)
                        getOnAddOn2SelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    setSelectedItem(viewHolderPhone.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null)
                        getOnAddOn2SelectListener().onDailyPassSelected(item);
                }

                collapseAllViews();
                notifyDataSetChanged();
            });

            // A header tap runs the same toggle as the select button, so either one selects or
            // deselects the row.
            viewHolderPhone.headerContainer.setOnClickListener(v -> {
                if (viewHolderPhone.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (addonItems.get(viewHolderPhone.getAdapterPosition()).isSelected()) {
                    clearAllSelected();
                    deSelectedItem(viewHolderPhone.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null)
                        getOnAddOn2SelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    setSelectedItem(viewHolderPhone.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null)
                        getOnAddOn2SelectListener().onDailyPassSelected(item);
                }

                collapseAllViews();
                notifyDataSetChanged();
            });

            // Expanding and collapsing leave selection alone. expandingView collapses every other
            // row first, so after a toggle at most one row is expanded.
            viewHolderPhone.toggleBtn.setOnClickListener(v -> {
                if (viewHolderPhone.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (addonItems.get(viewHolderPhone.getAdapterPosition()).isExpanded())
                    collapseView(viewHolderPhone.getAdapterPosition());
                else
                    expandingView(viewHolderPhone.getAdapterPosition());

                notifyDataSetChanged();
            });
            // Runs last in the phone bind, so it decides the original price containers' visibility
            // over anything set above. When both the discount amount and the percentage are "0",
            // both containers are hidden. Neither string may be null here.
            if (item.getDiscountAmount().equalsIgnoreCase("0") && item.getDiscountP().equalsIgnoreCase("0")) {
                viewHolderPhone.originalPriceContainer.setVisibility(View.GONE);
                viewHolderPhone.originalPriceContainer_2.setVisibility(View.GONE);
            } else {
                // The original price is the current price plus the discount amount, shown as a
                // double: price "20" with discount "5" displays 25.0. Both strings go through
                // Double.parseDouble, which throws NumberFormatException for text that is not a
                // number.
                double currentPriceValue = Double.parseDouble(price);
                double discountValue = Double.parseDouble(item.getDiscountAmount());
                double totalOrginalPrice = currentPriceValue + discountValue;

                viewHolderPhone.originalPrice.setText("" + totalOrginalPrice);
                viewHolderPhone.originalPrice_2.setText("" + totalOrginalPrice);

                // The header's original price shows only while the row is collapsed, matching the
                // header price line. The content area's copy is always shown when there is a
                // discount.
                if (!item.isExpanded()) {
                    viewHolderPhone.originalPriceContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolderPhone.originalPriceContainer.setVisibility(View.GONE);
                }
                viewHolderPhone.originalPriceContainer_2.setVisibility(View.VISIBLE);


            }

        }

    }

    /**
     * Called after every selection change, so a select or deselect also closes any open row.
     */
    private void collapseAllViews() {
        for (int position = 0; position < addonItems.size(); position++) {
            addonItems.get(position).setExpanded(false);
        }
    }

    /**
     * Only the given row changes; the other rows keep their expansion state.
     */
    private void collapseView(int pos) {
        addonItems.get(pos).setExpanded(false);
    }

    /**
     * Closes every row before opening the given one, so the list keeps a single expanded row.
     */
    private void expandingView(int pos) {

        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setExpanded(false);
        }
        addonItems.get(pos).setExpanded(true);
    }

    private void setSelectedItem(int pos) {
        addonItems.get(pos).setSelected(true);
    }

    /**
     * Every deselect path calls clearAllSelected just before this, so the row is already
     * unselected when this runs.
     */
    private void deSelectedItem(int pos) {
        addonItems.get(pos).setSelected(false);

    }

    /**
     * Builds a new list of the selected products in adapter order, and returns an empty list when
     * nothing is selected. The click paths leave at most one entry, but setCurrentSelected can add
     * more.
     */
    public ArrayList<DailyPassProduct> getAllSelctedItems() {
        ArrayList<DailyPassProduct> addonItemArrayList = new ArrayList<>();

        for (int i = 0; i < addonItems.size(); i++) {
            DailyPassProduct addonItem = addonItems.get(i);
            if (addonItem.isSelected()) {
                addonItemArrayList.add(addonItem);
            }
        }
        return addonItemArrayList;
    }

    /**
     * Joins the selected products' IDs inside square brackets, with a comma only between entries.
     * IDs 12 and 40 give "[12,40]", and no selection gives "[]". Each ID is appended in its string
     * form, without quotes.
     */
    public String getAllSelctedIds() {
        StringBuilder strIds = new StringBuilder("[");
        ArrayList<DailyPassProduct> selctedItems = getAllSelctedItems();

        for (int i = 0; i < selctedItems.size(); ++i) {
            DailyPassProduct addonItem = selctedItems.get(i);
            strIds.append(addonItem.getProductID());

            if (i < selctedItems.size() - 1)
                strIds.append(",");
        }
        strIds.append("]");
        return strIds.toString();
    }

    /**
     * Clears only the selected flag; expansion is left to collapseAllViews. No redraw is
     * triggered, so a caller outside the click paths has to notify the adapter itself.
     */
    public void clearAllSelected() {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return addonItems != null ? addonItems.size() : 0;
    }

    public DailyPassSelectListener getOnAddOn2SelectListener() {
        return onAddOn2SelectListener;
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnAddOn2SelectListener(DailyPassSelectListener onAddOn2SelectListener) {
        this.onAddOn2SelectListener = onAddOn2SelectListener;
    }

    /**
     * The phone card holder looks up every view once at creation, so binding only calls setters.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView  title, content, price, price2, selectBtn, monthlyTxt, monthlyTxt2, priceUnit, priceUnit2, separator, separator2;
        public ConstraintLayout contentContainer;
        public ImageView arrowIc, selectedIc, selectedIcOuter;
        private ImageView img;
        public FrameLayout toggleBtn, originalPriceContainer,originalPriceContainer_2;
        public TextView originalPrice, originalPrice_2, originalPriceUnit, originalPriceUnit_2;
        public LinearLayout headerContainer;
        private CardView root;

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            // root is the card itself; its background color shows whether the row is selected.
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
            priceUnit = itemView.findViewById(R.id.price_unit);
            priceUnit2 = itemView.findViewById(R.id.price_unit_2);
            toggleBtn = itemView.findViewById(R.id.toggle_btn);
            selectedIc = itemView.findViewById(R.id.selected_ic);
            selectedIcOuter = itemView.findViewById(R.id.selected_ic_outer);
            // These two containers are the ones the discount check at the end of the phone bind
            // shows or hides.
            originalPriceContainer = itemView.findViewById(R.id.original_price_container);
            originalPriceContainer_2 = itemView.findViewById(R.id.original_price_container_2);
            originalPrice = itemView.findViewById(R.id.original_price);
            originalPrice_2 = itemView.findViewById(R.id.original_price_2);
            originalPriceUnit = itemView.findViewById(R.id.original_price_unit);
            originalPriceUnit_2 = itemView.findViewById(R.id.original_price_unit_2);
        }
    }

    /**
     * Marks the first product whose ID equals the given one as selected and redraws the list.
     * Other selections are not cleared, and nothing is redrawn when no ID matches. The given
     * product and its ID must not be null, because equals is called on that ID.
     */
    public void setCurrentSelected(DailyPassProduct dailyPassProduct) {
        for (int i = 0; i < addonItems.size(); i++) {
            if (dailyPassProduct.getProductID().equals(addonItems.get(i).getProductID())) {
                addonItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
