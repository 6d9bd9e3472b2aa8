/*
 * Backs a RecyclerView list of add-on items whose click handlers keep a single add-on picked and
 * at most one card expanded. On tablets every row uses PackageViewHolderLand with the vh_packages
 * layout. Otherwise rows use MyViewHolder with vh_add_on, and initData fills in texts, price
 * visibility and the selected or expanded colours. Selection and expansion are flags on the
 * AddonItem objects in the shared list: each handler changes them through clearAllSelected,
 * setSelectedItem, deSelectedItem, collapseAllViews or expandingView, then calls
 * notifyDataSetChanged to rebind every row. A registered OnAddOn2SelectListener hears each change,
 * and getAllSelctedItems and getAllSelctedIds read the flags back.
 */
package com.calviza.beIN.ui.main.addons;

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
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;

import java.util.ArrayList;

public class AddOns2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor always replaces this empty list with the caller's list by reference, so the
     * selected and expanded flags set here change the caller's AddonItem objects too.
     */
    private ArrayList<AddonItem> addonItems = new ArrayList<>();
    /**
     * Fixed for the adapter's life: it alone picks the layout and holder type for every row, since
     * viewType is ignored.
     */
    private final boolean isForTablet;
    /**
     * Shows the details dialog and the channels dialog, both under the tag "d".
     */
    private final FragmentManager fragmentManager;
    /**
     * May stay null; every call site checks it before use, so selection still works with no
     * listener.
     */
    private OnAddOn2SelectListener onAddOn2SelectListener;

    public AddOns2Adapter(ArrayList<AddonItem> addonItems, FragmentManager fragmentManager, boolean isForTablet) {
        this.addonItems = addonItems;
        this.isForTablet = isForTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<AddonItem> getAddonItems() {
        return addonItems;
    }

    /**
     * Swaps the list reference and rebinds all rows. Flags already set on the new items are shown
     * as they are, and nothing is cleared.
     */
    public void setAddonItems(ArrayList<AddonItem> addonItems) {
        this.addonItems = addonItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row gets the same holder type, so onBindViewHolder can tell the two modes apart by
        // instanceof alone.
        if (isForTablet) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_add_on, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position is valid only during this bind. The tablet lambdas below keep using this
        // captured value after the bind.
        AddonItem addonItem = addonItems.get(position);


        if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand packageViewHolder = (PackageViewHolderLand) holder;


            // The more button opens the package details dialog, whose own callback can change the
            // selection.
            packageViewHolder.more.setOnClickListener(v -> {
                showDetailsDialog(addonItem);
            });
            // The second argument is passed as false, the same flag showDetailsDialog gives
            // PackageDetailsDialogFragment.newInstance.
            packageViewHolder.initData(addonItem, false);

            // A tap toggles the selection. On a selected row it clears every selection and reports
            // onNoSelection. On an unselected row it clears the rest, selects this one and reports
            // onAddOnSelected, so each click leaves at most one item picked.
            packageViewHolder.root.setOnClickListener(v -> {
                if (addonItems.get(position).isSelected()) {
                    clearAllSelected();
                    deSelectedItem(position);
                    if (getOnAddOn2SelectListener() != null) {
                        getOnAddOn2SelectListener().onNoSelection();
                    }


                } else {
                    clearAllSelected();
                    setSelectedItem(position);
                    if (getOnAddOn2SelectListener() != null) {
                        getOnAddOn2SelectListener().onAddOnSelected(addonItem);
                    }
                }
                // Any change in selection also collapses every card. notifyDataSetChanged then
                // rebinds every row so the new flags show.
                collapseAllViews();
                notifyDataSetChanged();
            });
        } else {
            // This cast holds because onCreateViewHolder builds only these two holder types.
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            initData(myViewHolder, position, addonItem);

            myViewHolder.selectBtn.setOnClickListener(v -> {
                // getAdapterPosition gives the holder's current place, not the one at bind time.
                // When it is NO_POSITION the click does nothing, which avoids get(-1) throwing.
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (addonItems.get(myViewHolder.getAdapterPosition()).isSelected()) {
                    clearAllSelected();
                    deSelectedItem(myViewHolder.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null) {
                        getOnAddOn2SelectListener().onNoSelection();
                    }


                } else {
                    clearAllSelected();
                    setSelectedItem(myViewHolder.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null) {
                        getOnAddOn2SelectListener().onAddOnSelected(addonItem);
                    }
                }
                collapseAllViews();
                notifyDataSetChanged();
            });
            // The whole header acts like the select button, with the same toggle, collapse and
            // rebind steps.
            myViewHolder.headerContainer.setOnClickListener(v -> {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (addonItems.get(myViewHolder.getAdapterPosition()).isSelected()) {
                    clearAllSelected();
                    deSelectedItem(myViewHolder.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null) {
                        getOnAddOn2SelectListener().onNoSelection();
                    }


                } else {
                    clearAllSelected();
                    setSelectedItem(myViewHolder.getAdapterPosition());
                    if (getOnAddOn2SelectListener() != null) {
                        getOnAddOn2SelectListener().onAddOnSelected(addonItem);
                    }
                }
                collapseAllViews();
                notifyDataSetChanged();
            });
            // The toggle leaves selection alone. Expanding goes through expandingView, which
            // collapses every other card first, while collapsing touches only this item.
            myViewHolder.toggleBtn.setOnClickListener(v -> {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (addonItems.get(myViewHolder.getAdapterPosition()).isExpanded()) {
                    collapseView(myViewHolder.getAdapterPosition());
                } else {
                    expandingView(myViewHolder.getAdapterPosition());
                }
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Lets the user change the selection from inside the details dialog. The callback follows the
     * same toggle rule as a row tap, then collapses all cards and rebinds.
     */
    private void showDetailsDialog(AddonItem addonItem) {
        PackageDetailsDialogFragment packageDetailsDialogFragment = PackageDetailsDialogFragment.newInstance(addonItem, false);
        packageDetailsDialogFragment.setOnSelectItemListener(generalItem -> {
            // The check reads the flag on the item the dialog hands back. A selected item means
            // everything is cleared and onNoSelection fires.
            if (generalItem.isSelected()) {
                clearAllSelected();
                if (getOnAddOn2SelectListener() != null) {
                    getOnAddOn2SelectListener().onNoSelection();
                }


            } else {
                clearAllSelected();
                // This marks the returned item itself rather than a list position. It is cast to
                // AddonItem for the listener, so it must be one or the cast throws.
                generalItem.setSelected(true);
                if (getOnAddOn2SelectListener() != null) {
                    getOnAddOn2SelectListener().onAddOnSelected((AddonItem) generalItem);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        packageDetailsDialogFragment.show(fragmentManager, "d");
    }

    /**
     * Binds a phone row in stages, and the order matters. A price pass runs first, then an
     * expanded or collapsed pass sets visibility and colours, and for collapsed rows the price
     * pass runs again. The discount pass runs last and has the final say on
     * originalPriceContainer.
     */
    private void initData(MyViewHolder myViewHolder, int position, AddonItem addonItem) {


        Context context = myViewHolder.title.getContext();

        // Concatenating with "" shows a null display name as the text "null", and the same holds
        // for the description below.
        myViewHolder.title.setText(addonItem.getDisplayName() + "");
        String price = addonItem.getPrice();


        myViewHolder.price.setText(price + "");
        myViewHolder.content.setText(addonItem.getDescription() + "");
        myViewHolder.price2.setText(price + "");


        // A null unit becomes "", which the separator checks below treat as having no unit.
        String unit = addonItem.getUnit() == null ? "" : addonItem.getUnit();
        myViewHolder.monthlyTxt.setText(unit + "");
        myViewHolder.monthlyTxt2.setText(unit + "");

        // The image view is hidden on every bind whatever the item holds.
        myViewHolder.img.setVisibility(View.GONE);

        // "Free" is a plain string match on "0", so "0.0" or "00" still shows a price. price must
        // be non-null or this call throws.
        if (price.equalsIgnoreCase("0")) {
            myViewHolder.monthlyTxt.setText(R.string.free);
            myViewHolder.monthlyTxt2.setText(R.string.free);
            myViewHolder.price.setVisibility(View.GONE);
            myViewHolder.originalPriceContainer.setVisibility(View.GONE);
            myViewHolder.price2.setVisibility(View.GONE);
            myViewHolder.priceUnit.setVisibility(View.GONE);

            myViewHolder.priceUnit2.setVisibility(View.GONE);
            myViewHolder.separator.setVisibility(View.GONE);
            myViewHolder.separator2.setVisibility(View.GONE);
        } else {
            myViewHolder.priceUnit.setVisibility(View.VISIBLE);
            myViewHolder.priceUnit2.setVisibility(View.VISIBLE);
            myViewHolder.price.setVisibility(View.VISIBLE);
            myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
            myViewHolder.price2.setVisibility(View.VISIBLE);
            myViewHolder.price.setText(price + "");
            myViewHolder.price2.setText(price + "");

            myViewHolder.separator.setVisibility(View.VISIBLE);
            myViewHolder.separator2.setVisibility(View.VISIBLE);

            myViewHolder.monthlyTxt.setText(unit + "");
            myViewHolder.monthlyTxt2.setText(unit + "");

            if (unit == null || unit.isEmpty()) {
                myViewHolder.separator.setVisibility(View.GONE);
                myViewHolder.separator2.setVisibility(View.GONE);
            } else {
                myViewHolder.separator.setVisibility(View.VISIBLE);
                myViewHolder.separator2.setVisibility(View.VISIBLE);

            }
        }


        // An expanded card shows contentContainer and hides the header's price line (price,
        // original price, unit, separator). This leaves the price2 and monthlyTxt2 copies to show
        // the price.
        if (addonItem.isExpanded()) {
            myViewHolder.contentContainer.setVisibility(View.VISIBLE);
            myViewHolder.price.setVisibility(View.GONE);
            myViewHolder.originalPriceContainer.setVisibility(View.GONE);
            myViewHolder.priceUnit.setVisibility(View.GONE);
            myViewHolder.monthlyTxt.setVisibility(View.GONE);
            myViewHolder.separator.setVisibility(View.GONE);
            myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
            // A selected, expanded card uses colorPrimary with white text, shows the inner tick
            // selectedIc, and turns the button into a deselect button.
            if (addonItem.isSelected()) {
                myViewHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                myViewHolder.content.setTextColor(Color.WHITE);
                myViewHolder.title.setTextColor(Color.WHITE);


                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                myViewHolder.selectedIc.setVisibility(View.VISIBLE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);

                myViewHolder.monthlyTxt.setTextColor(Color.WHITE);
                myViewHolder.separator.setTextColor(Color.WHITE);

                myViewHolder.price.setTextColor(Color.WHITE);
                myViewHolder.originalPrice.setTextColor(Color.WHITE);
                myViewHolder.priceUnit.setTextColor(Color.WHITE);

                myViewHolder.monthlyTxt2.setTextColor(Color.WHITE);
                myViewHolder.separator2.setTextColor(Color.WHITE);

                myViewHolder.price2.setTextColor(Color.WHITE);
                myViewHolder.originalPrice_2.setTextColor(Color.WHITE);
                myViewHolder.priceUnit2.setTextColor(Color.WHITE);
                myViewHolder.originalPriceUnit_2.setTextColor(Color.WHITE);
                myViewHolder.originalPriceUnit.setTextColor(Color.WHITE);

                myViewHolder.selectBtn.setText(R.string.deslect);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);


            } else {
                // An unselected, expanded card goes back to a white background, fixed hex text
                // colours and the normal select button.
                myViewHolder.headerContainer.setBackgroundResource(R.color.white);
                myViewHolder.selectBtn.setText(R.string.select);
                myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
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

                myViewHolder.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPrice.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
            }
        } else {
            // Collapsing sets the header price views back to VISIBLE. That undoes any hiding done
            // by the first free-price pass, which is why that pass is repeated below.
            myViewHolder.contentContainer.setVisibility(View.GONE);
            myViewHolder.price.setVisibility(View.VISIBLE);
            myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
            myViewHolder.priceUnit.setVisibility(View.VISIBLE);
            myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
            myViewHolder.monthlyTxt.setVisibility(View.VISIBLE);
            myViewHolder.separator.setVisibility(View.VISIBLE);
            // A selected, collapsed card uses colorPrimary and the outer tick selectedIcOuter
            // instead of selectedIc.
            if (addonItem.isSelected()) {


                myViewHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

                myViewHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand_white);


                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.VISIBLE);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                myViewHolder.title.setTextColor(Color.WHITE);
                myViewHolder.monthlyTxt.setTextColor(Color.WHITE);
                myViewHolder.separator.setTextColor(Color.WHITE);

                myViewHolder.price.setTextColor(Color.WHITE);
                myViewHolder.originalPrice.setTextColor(Color.WHITE);
                myViewHolder.originalPrice_2.setTextColor(Color.WHITE);
                myViewHolder.originalPriceUnit.setTextColor(Color.WHITE);
                myViewHolder.originalPriceUnit_2.setTextColor(Color.WHITE);
                myViewHolder.priceUnit.setTextColor(Color.WHITE);

                myViewHolder.monthlyTxt2.setTextColor(Color.WHITE);
                myViewHolder.separator2.setTextColor(Color.WHITE);

                myViewHolder.price2.setTextColor(Color.WHITE);
                myViewHolder.priceUnit2.setTextColor(Color.WHITE);

            } else {
                myViewHolder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.separator2.setTextColor(Color.parseColor("#767382"));

                myViewHolder.price2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));

                myViewHolder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                myViewHolder.separator.setTextColor(Color.parseColor("#767382"));
                myViewHolder.price.setTextColor(Color.parseColor("#767382"));
                myViewHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPrice.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                myViewHolder.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));

                myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                myViewHolder.headerContainer.setBackgroundResource(R.drawable.white_bg);
                myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
                myViewHolder.selectedIc.setVisibility(View.GONE);
                myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }


            if (price.equalsIgnoreCase("0")) {
                myViewHolder.monthlyTxt.setText(R.string.free);
                myViewHolder.monthlyTxt2.setText(R.string.free);
                myViewHolder.price.setVisibility(View.GONE);
                myViewHolder.originalPriceContainer.setVisibility(View.GONE);
                myViewHolder.price2.setVisibility(View.GONE);
                myViewHolder.priceUnit.setVisibility(View.GONE);

                myViewHolder.priceUnit2.setVisibility(View.GONE);
                myViewHolder.separator.setVisibility(View.GONE);
                myViewHolder.separator2.setVisibility(View.GONE);
            } else {
                myViewHolder.priceUnit.setVisibility(View.VISIBLE);
                myViewHolder.priceUnit2.setVisibility(View.VISIBLE);
                myViewHolder.price.setVisibility(View.VISIBLE);
                myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
                myViewHolder.price2.setVisibility(View.VISIBLE);
                myViewHolder.price.setText(price + "");
                myViewHolder.price2.setText(price + "");

                myViewHolder.separator.setVisibility(View.VISIBLE);
                myViewHolder.separator2.setVisibility(View.VISIBLE);

                myViewHolder.monthlyTxt.setText(unit + "");
                myViewHolder.monthlyTxt2.setText(unit + "");

                // With no unit there is nothing to separate, so both separators are hidden even
                // though the price is shown.
                if (unit == null || unit.isEmpty()) {
                    myViewHolder.separator.setVisibility(View.GONE);
                    myViewHolder.separator2.setVisibility(View.GONE);
                } else {
                    myViewHolder.separator.setVisibility(View.VISIBLE);
                    myViewHolder.separator2.setVisibility(View.VISIBLE);

                }
            }


        }

        // The channels link is shown only for a non-null, non-empty icon value, and a click opens
        // ChannelsDialog with that value.
        if (addonItem.getChannelsIcon() != null && !addonItem.getChannelsIcon().isEmpty()) {
            myViewHolder.channels.setVisibility(View.VISIBLE);
            myViewHolder.channels.setOnClickListener(v -> {
                ChannelsDialog.newInstance(addonItem.getChannelsIcon()).show(fragmentManager, "d");
            });
        } else {
            myViewHolder.channels.setVisibility(View.GONE);
        }


        myViewHolder.selectBtn.setOnClickListener(v -> {
            if (addonItems.get(myViewHolder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                deSelectedItem(myViewHolder.getAdapterPosition());

                if (getOnAddOn2SelectListener() != null) {
                    getOnAddOn2SelectListener().onNoSelection();
                }
            } else {
                clearAllSelected();
                setSelectedItem(myViewHolder.getAdapterPosition());

                if (getOnAddOn2SelectListener() != null) {
                    getOnAddOn2SelectListener().onAddOnSelected(addonItem);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        myViewHolder.headerContainer.setOnClickListener(v -> {
            if (addonItems.get(myViewHolder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                deSelectedItem(myViewHolder.getAdapterPosition());
                if (getOnAddOn2SelectListener() != null) {
                    getOnAddOn2SelectListener().onNoSelection();
                }

            } else {
                clearAllSelected();
                setSelectedItem(myViewHolder.getAdapterPosition());
                if (getOnAddOn2SelectListener() != null) {
                    getOnAddOn2SelectListener().onAddOnSelected(addonItem);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        myViewHolder.toggleBtn.setOnClickListener(v -> {
            if (addonItems.get(myViewHolder.getAdapterPosition()).isExpanded()) {
                collapseView(myViewHolder.getAdapterPosition());
            } else {
                expandingView(myViewHolder.getAdapterPosition());
            }
            notifyDataSetChanged();
        });


        // getDiscountAmount and getDiscountP must both be non-null, or equalsIgnoreCase throws.
        // The containers are hidden only when both values equal "0", but only the amount enters
        // the computation below.
        if (addonItem.getDiscountAmount().equalsIgnoreCase("0") && addonItem.getDiscountP().equalsIgnoreCase("0")) {
            myViewHolder.originalPriceContainer.setVisibility(View.GONE);
            myViewHolder.originalPriceContainer_2.setVisibility(View.GONE);
        } else {
            // For example, price "45" and discount "5" give 45.0 + 5.0 = 50.0, shown as "50.0". A
            // non-numeric price or discount makes parseDouble throw NumberFormatException.
            double priceValue = Double.parseDouble(price);
            double discount = Double.parseDouble(addonItem.getDiscountAmount());
            double originalPrice = priceValue + discount;
            myViewHolder.originalPrice.setText("" + originalPrice);
            myViewHolder.originalPrice_2.setText("" + originalPrice);


            // This runs after the passes above, so a discounted collapsed card shows
            // originalPriceContainer again even when its price is "0".
            if (!addonItem.isExpanded()) {
                myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.originalPriceContainer.setVisibility(View.GONE);
            }
            myViewHolder.originalPriceContainer_2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every change in selection, so after a select or deselect no card stays open.
     */
    private void collapseAllViews() {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setExpanded(false);
        }
    }

    private void collapseView(int adapterPosition) {
        addonItems.get(adapterPosition).setExpanded(false);
    }

    /**
     * Collapses every card before expanding one, which keeps at most one card expanded at a time.
     */
    private void expandingView(int adapterPosition) {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setExpanded(false);
        }
        addonItems.get(adapterPosition).setExpanded(true);
    }

    /**
     * These do no bounds check, so callers must pass a valid position. The row handlers guard
     * against NO_POSITION first.
     */
    private void setSelectedItem(int adapterPosition) {
        addonItems.get(adapterPosition).setSelected(true);
    }

    private void deSelectedItem(int adapterPosition) {
        addonItems.get(adapterPosition).setSelected(false);
    }

    /**
     * Returns a new list holding the same item objects in list order, empty when none is selected.
     * Because setCurrentSelected does not clear other selections, it can hold more than one.
     */
    public ArrayList<AddonItem> getAllSelctedItems() {
        ArrayList<AddonItem> addonItemsS = new ArrayList<>();
        for (int i = 0; i < addonItems.size(); i++) {

            AddonItem item = addonItems.get(i);
            if (item.isSelected()) {
                addonItemsS.add(item);
            }

        }

        return addonItemsS;
    }


    /**
     * Joins the product IDs of the selected items as they are, with no quoting or spaces. IDs "A1"
     * and "B2" give "[A1,B2]", and no selection gives "[]".
     */
    public String getAllSelctedIds() {
        StringBuilder id = new StringBuilder();
        id.append("[");
        ArrayList<AddonItem> items = getAllSelctedItems();

        for (int i = 0; i < items.size(); i++) {
            AddonItem item = items.get(i);
            id.append(item.getProductID());
            if (i < items.size() - 1) {
                id.append(",");
            }
        }
        id.append("]");


        return id.toString();
    }

    /**
     * Only flips flags and does not refresh the rows, so a caller outside the click handlers must
     * call notifyDataSetChanged to show the change.
     */
    public void clearAllSelected() {

        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setSelected(false);
        }

    }

    @Override
    public int getItemCount() {
        // Guards a null list, as setAddonItems(null) allows, by reporting zero rows so no bind
        // runs.
        return addonItems != null ? addonItems.size() : 0;
    }

    public OnAddOn2SelectListener getOnAddOn2SelectListener() {
        return onAddOn2SelectListener;
    }

    public void setOnAddOn2SelectListener(OnAddOn2SelectListener onAddOn2SelectListener) {
        this.onAddOn2SelectListener = onAddOn2SelectListener;
    }

    /**
     * Marks only the first item whose product ID matches selectedItem; other selections are left as
     * they are. The view refreshes only when a match is found. selectedItem's product ID must be
     * non-null.
     */
    public void setCurrentSelected(AddonItem selectedItem) {
        for (int i = 0; i < addonItems.size(); i++) {

            String addOnId = addonItems.get(i).getProductID();
            // equals is called on selectedItem's ID, so list items with a null product ID are
            // skipped instead of throwing.
            if (selectedItem.getProductID().equals(addOnId)) {
                addonItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds the vh_add_on child views, looked up once when the holder is built, for initData and
     * the click handlers to reuse on every rebind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Private, yet the adapter can still read it because the enclosing class can reach a
         * nested class's private members.
         */
        private CardView root;
        public LinearLayout headerContainer;
        public ConstraintLayout contentContainer;
        private ImageView img;
        public TextView title;
        public TextView price;
        public TextView originalPrice;
        public TextView originalPrice_2;
        public TextView originalPriceUnit;
        public TextView originalPriceUnit_2;
        public ImageView arrowIc;
        public TextView content;
        public TextView price2;

        /**
         * Text views placed between price and unit. They are hidden when the price is free or the
         * unit is empty.
         */
        public TextView separator;
        public TextView separator2;

        /**
         * Shows either the item's unit or the free string resource, chosen by the price passes in
         * initData.
         */
        public TextView monthlyTxt;
        public TextView monthlyTxt2;

        public FrameLayout toggleBtn;
        /**
         * Holds the computed pre-discount price on the collapsed header. The _2 container holds
         * the copy shown with the expanded content.
         */
        public FrameLayout originalPriceContainer;
        public FrameLayout originalPriceContainer_2;

        /**
         * Only one tick shows at a time: selectedIc on a selected expanded card, selectedIcOuter
         * on a selected collapsed card, and neither when unselected.
         */
        public ImageView selectedIc;
        public ImageView selectedIcOuter;
        public TextView priceUnit;
        public TextView priceUnit2;

        /**
         * A text view used as a button. Its label and background switch between select and
         * deselect with the item's state.
         */
        public TextView selectBtn;
        public TextView channels;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            findViews(itemView);
        }

        /**
         * findViewById returns null for an id missing from the inflated layout, so each field
         * depends on vh_add_on declaring that id.
         */
        private void findViews(View v) {
            root = (CardView) v.findViewById(R.id.root);
            headerContainer = (LinearLayout) v.findViewById(R.id.header_container);
            contentContainer = (ConstraintLayout) v.findViewById(R.id.content_container);

            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            arrowIc = v.findViewById(R.id.arrow_ic);
            content = v.findViewById(R.id.content);
            price2 = v.findViewById(R.id.price_2);
            selectBtn = v.findViewById(R.id.select_btn);
            img = v.findViewById(R.id.img);
            monthlyTxt = v.findViewById(R.id.unit_txt);
            monthlyTxt2 = v.findViewById(R.id.unit_txt_2);
            separator = v.findViewById(R.id.separator);
            separator2 = v.findViewById(R.id.separator_2);

            priceUnit = v.findViewById(R.id.price_unit);
            priceUnit2 = v.findViewById(R.id.price_unit_2);

            toggleBtn = (FrameLayout) v.findViewById(R.id.toggle_btn);

            selectedIc = (ImageView) v.findViewById(R.id.selected_ic);
            selectedIcOuter = (ImageView) v.findViewById(R.id.selected_ic_outer);

            channels = (TextView) v.findViewById(R.id.channels);
            originalPriceContainer = (FrameLayout) v.findViewById(R.id.original_price_container);
            originalPriceContainer_2 = (FrameLayout) v.findViewById(R.id.original_price_container_2);
            originalPrice = v.findViewById(R.id.original_price);
            originalPrice_2 = v.findViewById(R.id.original_price_2);
            originalPriceUnit = v.findViewById(R.id.original_price_unit);
            originalPriceUnit_2 = v.findViewById(R.id.original_price_unit_2);
        }
    }
}
