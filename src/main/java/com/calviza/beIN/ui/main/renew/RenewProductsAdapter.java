/*
 * Shows a list of Product offers in a RecyclerView and keeps the selection and the expanded card
 * as flags on the Product objects in packageItems. onCreateViewHolder picks a holder from the
 * tablet flag and the promo view type. onBindViewHolder hands each holder to initPromotionData,
 * initRenewData or an inline tablet branch, and each of these draws the row from the flags and
 * attaches click handlers. Each tap handler clears every selected flag, sets at most one, tells
 * the RenewProductsSelectListener, collapses all cards and calls notifyDataSetChanged so every row
 * redraws from the new flags. The expand toggle leaves at most one card expanded, and channel and
 * detail dialogs are shown through the fragmentManager given to the constructor.
 */
package com.calviza.beIN.ui.main.renew;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;
import com.calviza.beIN.ui.subscribe.packages.PromotionPackageViewHolder;

import java.util.ArrayList;

/**
 * Rows hold no lasting state of their own: each bind derives what a row shows from the Product
 * flags, so changing a flag without a notify call leaves the screen stale.
 */
public class RenewProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor and setPackageItems store the list they receive, so the selected and
     * expanded flags written here land on the caller's own Product objects.
     */
    private ArrayList<Product> packageItems = new ArrayList<>();
    /**
     * View type for promotional rows; every other row reports 0, and only the phone path in
     * onCreateViewHolder acts on it.
     */
    private final int TYPE_PROMO = 1;
    private RenewProductsSelectListener onProductSelectListener;
    /**
     * When true, every row uses PackageViewHolderLand and the vh_packages layout, whatever its
     * view type.
     */
    private boolean isForTablet;
    /**
     * Needed to show ChannelsDialog and PackageDetailsDialogFragment; the promo channel button is
     * only configured when this is non-null.
     */
    private FragmentManager fragmentManager;

    public RenewProductsAdapter(ArrayList<Product> packageItems, FragmentManager fragmentManager, boolean isForTablet) {
        this.packageItems = packageItems;
        this.isForTablet = isForTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<Product> getPackageItems() {
        return packageItems;
    }

    /**
     * Replaces the list and redraws every row; selection and expansion come from the flags already
     * set on the new Product objects.
     */
    public void setPackageItems(ArrayList<Product> packageItems) {
        this.packageItems = packageItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a product whose getIsPromo() is true gives 1 (TYPE_PROMO), and any other
        // product gives 0.
        Product product = getPackageItems().get(position);
        boolean isPromo = product.getIsPromo();

        if (isPromo) {
            return TYPE_PROMO;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The tablet check runs before the view type check, so on tablets promo rows are also
        // drawn by PackageViewHolderLand and are bound by the third branch of onBindViewHolder.
        if (isForTablet) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_packages, viewGroup, false);
            return new PackageViewHolderLand(v);
        } else {
            if (viewType == TYPE_PROMO) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_promotion, viewGroup, false);
                return new PromotionPackageViewHolder(v);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_packages, viewGroup, false);
                // Phone rows that are not promotions get MyViewHolder, which initRenewData fills.
                return new RenewProductsAdapter.MyViewHolder(v);
            }
        }
    }

    /**
     * Marks the first product whose ID equals the argument's ID as selected and redraws. Other
     * flags are not cleared, no listener is told, and nothing is redrawn when no ID matches.
     * equals is called on the argument's ID, so a null argument or a null ID throws.
     */
    public void setCurrentSelected(Product currentUserCurrentProductSelected) {
        for (int i = 0; i < packageItems.size(); i++) {

            if (currentUserCurrentProductSelected.getProductID().equals(packageItems.get(i).getProductID())) {
                packageItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, final int position) {

        // The landscape click handlers capture this product, so they act on the element that was
        // at this position when the row was bound.
        Product product = packageItems.get(position);

        // The dispatch matches onCreateViewHolder: promo and phone holders are filled by helper
        // methods, and the tablet holder is filled inline.
        if (vholder instanceof PromotionPackageViewHolder) {
            initPromotionData((PromotionPackageViewHolder) vholder, position);
        } else if (vholder instanceof RenewProductsAdapter.MyViewHolder) {
            initRenewData((RenewProductsAdapter.MyViewHolder) vholder, position);
        } else if (vholder instanceof PackageViewHolderLand) {
            PackageViewHolderLand holder = (PackageViewHolderLand) vholder;
            // The more button opens the details dialog, whose select callback also changes the
            // selection.
            holder.more.setOnClickListener(v -> showDetailsDialog(product));
            holder.initData(product, product.getIsPromo());
            // Tapping a selected card clears all selection and reports onNoSelection. Tapping any
            // other card clears every flag, selects this one and reports it. Both paths collapse
            // every card before the full redraw.
            holder.root.setOnClickListener((v) -> {
                if (product.isSelected()) {
                    clearAllSelected();
                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    product.setSelected(true);
                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onProductSelected(product);
                }
                collapseAllViews();
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Opens the detail dialog for product. Its select callback toggles like a row tap: it reads
     * and sets the selected flag on the item passed back by the dialog and reports product to the
     * listener. Channel dialogs use the same "d" tag.
     */
    private void showDetailsDialog(Product product) {
        PackageDetailsDialogFragment packageDetailsDialogFragment = PackageDetailsDialogFragment.newInstance(product, false);
        packageDetailsDialogFragment.setOnSelectItemListener(item -> {
            if (item.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                item.setSelected(true);
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onProductSelected(product);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        packageDetailsDialogFragment.show(fragmentManager, "d");
    }

    /**
     * Fills a phone row in stages: price and unit texts, then the expanded or collapsed look with
     * selection colours, then the original price, then channels and click handlers. Later stages
     * override visibility set by earlier ones, so the order matters. Recycled holders keep
     * whatever the previous row set, which is why each branch sets every property it depends on.
     */
    private void initRenewData(MyViewHolder currentHolder, int currentPosition) {

        Context context = currentHolder.headerContainer.getContext();

        Product item = packageItems.get(currentPosition);

        // Html.fromHtml turns markup in the display name into styled text. Concatenating it with
        // "" makes a plain String, so the tags disappear but any styling is dropped.
        // FROM_HTML_MODE_LEGACY needs API level 24.
        currentHolder.title.setText("" + Html.fromHtml(item.getDisplayName(), Html.FROM_HTML_MODE_LEGACY));

        String pricee = item.getPrice();
        // Concatenating with "" shows a null value as the text null instead of throwing.
        currentHolder.price.setText("" + pricee);
        currentHolder.monthlyTxt.setText("" + item.getUnit());

        currentHolder.content.setText("" + item.getDescription());

        currentHolder.price2.setText("" + pricee);
        currentHolder.monthlyTxt2.setText("" + item.getUnit());

        // A price counts as free only when it is exactly "0"; "0.00" takes the priced branch. Free
        // rows put the free string in both unit fields and hide both price copies, their units,
        // separators and the original price.
        if (pricee.equalsIgnoreCase("0")) {
            currentHolder.monthlyTxt.setText(R.string.free);
            currentHolder.monthlyTxt2.setText(R.string.free);
            currentHolder.price.setVisibility(View.GONE);
            currentHolder.originalPriceContainer.setVisibility(View.GONE);
            currentHolder.price2.setVisibility(View.GONE);
            currentHolder.priceUnit.setVisibility(View.GONE);
            currentHolder.priceUnit2.setVisibility(View.GONE);
            currentHolder.separator.setVisibility(View.GONE);
            currentHolder.separator2.setVisibility(View.GONE);
        } else {

            currentHolder.priceUnit.setVisibility(View.VISIBLE);
            currentHolder.priceUnit2.setVisibility(View.VISIBLE);
            currentHolder.price.setVisibility(View.VISIBLE);
            currentHolder.originalPriceContainer.setVisibility(View.VISIBLE);
            currentHolder.price2.setVisibility(View.VISIBLE);

            currentHolder.price.setText("" + pricee);
            currentHolder.price2.setText("" + pricee);

            String unit = item.getUnit();

            // A null or blank unit hides both separators and clears the unit texts, so no
            // separator is left hanging. For example, price "50" with unit "month" shows both
            // parts, while unit " " shows the price alone.
            if (unit == null || unit.trim().isEmpty()) {
                currentHolder.separator.setVisibility(View.GONE);
                currentHolder.separator2.setVisibility(View.GONE);
                currentHolder.monthlyTxt.setText("");
                currentHolder.monthlyTxt2.setText("");
            } else {
                currentHolder.separator.setVisibility(View.VISIBLE);
                currentHolder.separator2.setVisibility(View.VISIBLE);
                currentHolder.monthlyTxt.setText("" + unit);
                currentHolder.monthlyTxt2.setText("" + unit);
            }

        }

        // Expanded rows show contentContainer and hide the first price line (price, original price
        // container, unit text, price unit and separator), so only the second set of price views
        // shows the price.
        if (packageItems.get(currentPosition).isExpanded()) {

            currentHolder.contentContainer.setVisibility(View.VISIBLE);
            currentHolder.price.setVisibility(View.GONE);
            currentHolder.originalPriceContainer.setVisibility(View.GONE);
            currentHolder.priceUnit.setVisibility(View.GONE);
            currentHolder.monthlyTxt.setVisibility(View.GONE);
            currentHolder.separator.setVisibility(View.GONE);

            // This is the default arrow; the selected branch below replaces it with the white
            // variant.
            currentHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);

            if (packageItems.get(currentPosition).isSelected()) {

                // Selected and expanded: primary-colour card and header, white text on every
                // label, selectedIc shown instead of the outer icon, and the button switches to
                // the deselect text and background.
                currentHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                currentHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                currentHolder.selectedIc.setVisibility(View.VISIBLE);
                currentHolder.selectedIcOuter.setVisibility(View.GONE);

                //white colors change
                currentHolder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);

                currentHolder.content.setTextColor(Color.WHITE);
                currentHolder.title.setTextColor(Color.WHITE);
                currentHolder.monthlyTxt.setTextColor(Color.WHITE);
                currentHolder.separator.setTextColor(Color.WHITE);
                currentHolder.price.setTextColor(Color.WHITE);
                currentHolder.originalPrice.setTextColor(Color.WHITE);
                currentHolder.originalPrice_2.setTextColor(Color.WHITE);
                currentHolder.originalPriceUnit.setTextColor(Color.WHITE);
                currentHolder.originalPriceUnit_2.setTextColor(Color.WHITE);
                currentHolder.priceUnit.setTextColor(Color.WHITE);
                currentHolder.priceUnit2.setTextColor(Color.WHITE);
                currentHolder.monthlyTxt2.setTextColor(Color.WHITE);
                currentHolder.separator2.setTextColor(Color.WHITE);
                currentHolder.price2.setTextColor(Color.WHITE);
                currentHolder.channels.setTextColor(Color.WHITE);

                currentHolder.selectBtn.setText(R.string.deslect);
                currentHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);

            } else {
                // Unselected and expanded: every selected-look property is reset to a white
                // background and dark texts, because the recycled holder may still carry a
                // selected row's colours.
                currentHolder.headerContainer.setBackgroundResource(R.color.white);
                currentHolder.selectBtn.setText(R.string.select);
                currentHolder.root.setCardBackgroundColor(Color.WHITE);
                currentHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                currentHolder.content.setTextColor(Color.parseColor("#2b2932"));
                currentHolder.channels.setTextColor(Color.parseColor("#2b2932"));
                currentHolder.selectedIc.setVisibility(View.GONE);
                currentHolder.selectedIcOuter.setVisibility(View.GONE);

                currentHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);

                currentHolder.title.setTextColor(Color.parseColor("#2b2932"));
                currentHolder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                currentHolder.separator2.setTextColor(Color.parseColor("#767382"));
                currentHolder.price2.setTextColor(Color.parseColor("#767382"));
                currentHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
                currentHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                currentHolder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                currentHolder.separator.setTextColor(Color.parseColor("#767382"));
                currentHolder.price.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPrice.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                currentHolder.channels.setTextColor(Color.parseColor("#2b2932"));
            }

        } else {

            // Collapsed rows hide the content and show the first price line again. The price
            // checks further down may hide parts of it once more.
            currentHolder.contentContainer.setVisibility(View.GONE);
            currentHolder.price.setVisibility(View.VISIBLE);
            currentHolder.originalPriceContainer.setVisibility(View.VISIBLE);
            currentHolder.priceUnit.setVisibility(View.VISIBLE);

            currentHolder.monthlyTxt.setVisibility(View.VISIBLE);
            currentHolder.separator.setVisibility(View.VISIBLE);

            currentHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
            currentHolder.selectedIc.setVisibility(View.GONE);

            // Selected and collapsed: same colours as the expanded selected case, but the outer
            // selected icon is shown and the expand arrow is white.
            if (packageItems.get(currentPosition).isSelected()) {

                currentHolder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                currentHolder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                currentHolder.title.setTextColor(Color.WHITE);

                currentHolder.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                currentHolder.selectedIc.setVisibility(View.GONE);
                currentHolder.selectedIcOuter.setVisibility(View.VISIBLE);
                currentHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);

                currentHolder.title.setTextColor(Color.WHITE);
                currentHolder.monthlyTxt.setTextColor(Color.WHITE);
                currentHolder.separator.setTextColor(Color.WHITE);
                currentHolder.price.setTextColor(Color.WHITE);
                currentHolder.originalPrice.setTextColor(Color.WHITE);
                currentHolder.originalPrice_2.setTextColor(Color.WHITE);
                currentHolder.originalPriceUnit.setTextColor(Color.WHITE);
                currentHolder.originalPriceUnit_2.setTextColor(Color.WHITE);
                currentHolder.channels.setTextColor(Color.WHITE);
                currentHolder.priceUnit.setTextColor(Color.WHITE);
                currentHolder.priceUnit2.setTextColor(Color.WHITE);
                currentHolder.monthlyTxt2.setTextColor(Color.WHITE);
                currentHolder.separator2.setTextColor(Color.WHITE);
                currentHolder.price2.setTextColor(Color.WHITE);

            } else {

                // colors
                currentHolder.selectedIc.setVisibility(View.GONE);
                // Unselected and collapsed: both selected icons are hidden and the grey and dark
                // text colours are restored for a recycled holder.
                currentHolder.selectedIcOuter.setVisibility(View.GONE);

                currentHolder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                currentHolder.separator2.setTextColor(Color.parseColor("#767382"));
                currentHolder.price2.setTextColor(Color.parseColor("#767382"));

                currentHolder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                currentHolder.separator.setTextColor(Color.parseColor("#767382"));
                currentHolder.price.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPrice.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                currentHolder.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                currentHolder.channels.setTextColor(Color.parseColor("#2b2932"));

                currentHolder.root.setCardBackgroundColor(Color.WHITE);
                currentHolder.headerContainer.setBackgroundResource(R.drawable.white_bg);
                currentHolder.priceUnit.setTextColor(Color.parseColor("#767382"));
                currentHolder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                currentHolder.title.setTextColor(Color.parseColor("#2b2932"));

                // icons
                currentHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
                currentHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }

            // Repeats the free and unit checks from the top, because the visibility writes just
            // above would otherwise show price views for a free product or a separator next to an
            // empty unit.
            if (pricee.equalsIgnoreCase("0")) {
                currentHolder.monthlyTxt.setText(R.string.free);
                currentHolder.monthlyTxt2.setText(R.string.free);
                currentHolder.price.setVisibility(View.GONE);
                currentHolder.originalPriceContainer.setVisibility(View.GONE);
                currentHolder.price2.setVisibility(View.GONE);
                currentHolder.priceUnit.setVisibility(View.GONE);
                currentHolder.priceUnit2.setVisibility(View.GONE);
                currentHolder.separator.setVisibility(View.GONE);
                currentHolder.separator2.setVisibility(View.GONE);
            } else {

                currentHolder.priceUnit.setVisibility(View.VISIBLE);
                currentHolder.priceUnit2.setVisibility(View.VISIBLE);
                currentHolder.price.setVisibility(View.VISIBLE);
                currentHolder.originalPriceContainer.setVisibility(View.VISIBLE);
                currentHolder.price2.setVisibility(View.VISIBLE);

                currentHolder.price.setText("" + pricee);
                currentHolder.price2.setText("" + pricee);

                String unit = item.getUnit();
                if (unit == null || unit.trim().isEmpty()) {
                    currentHolder.separator.setVisibility(View.GONE);
                    currentHolder.separator2.setVisibility(View.GONE);
                    currentHolder.monthlyTxt.setText("");
                    currentHolder.monthlyTxt2.setText("");
                } else {
                    currentHolder.separator.setVisibility(View.VISIBLE);
                    currentHolder.separator2.setVisibility(View.VISIBLE);
                    currentHolder.monthlyTxt.setText("" + unit);
                    currentHolder.monthlyTxt2.setText("" + unit);
                }
            }
        }

        // The original price stays hidden only when getDiscountAmount() and getDiscountP() are
        // both exactly "0". Otherwise it is the price plus the discount amount, added as doubles.
        // Price "80" with amount "20" shows "100.0", and price "80" with amount "0" and
        // getDiscountP() "10" shows "80.0". Non-numeric text throws NumberFormatException during
        // bind.
        if (item.getDiscountAmount().equalsIgnoreCase("0") &&
                item.getDiscountP().equalsIgnoreCase("0")) {
            currentHolder.originalPriceContainer.setVisibility(View.GONE);
            currentHolder.originalPriceContainer_2.setVisibility(View.GONE);
        } else {

            double originalPrice = Double.parseDouble(pricee) + Double.parseDouble(item.getDiscountAmount());
            currentHolder.originalPrice.setText("" + originalPrice);
            currentHolder.originalPrice_2.setText("" + originalPrice);

            // This stage decides the first original price last: it stays hidden on expanded rows,
            // matching the expanded stage above, and the second copy shows in both states.
            if (!item.isExpanded()) {
                currentHolder.originalPriceContainer.setVisibility(View.VISIBLE);
            } else {
                currentHolder.originalPriceContainer.setVisibility(View.GONE);
            }
            currentHolder.originalPriceContainer_2.setVisibility(View.VISIBLE);
        }

        // The channels button shows only when the channel icon value is non-empty; tapping it
        // opens ChannelsDialog with that value.
        if (item.getChannelsIcon() == null || item.getChannelsIcon().isEmpty()) {
            currentHolder.channels.setVisibility(View.GONE);
        } else {
            currentHolder.channels.setVisibility(View.VISIBLE);
            currentHolder.channels.setOnClickListener(vs2 -> {
                ChannelsDialog.newInstance(item.getChannelsIcon()).show(fragmentManager, "d");
            });
        }

        // The position is read at click time, not taken from the bind, because rows may have moved
        // since then. NO_POSITION means the holder maps to no data, for example after
        // notifyDataSetChanged and before the next layout, so the tap is ignored. The listener
        // receives item, captured at bind.
        currentHolder.selectBtn.setOnClickListener(v -> {
            if (currentHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItems.get(currentHolder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPackageItem(currentHolder.getAdapterPosition());
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onProductSelected(item);
            }

            // close all cards
            collapseAllViews();

            notifyDataSetChanged();
        });

        // Tapping the header toggles selection exactly as the select button does, including
        // collapsing every card.
        currentHolder.headerContainer.setOnClickListener(v -> {
            if (currentHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItems.get(currentHolder.getAdapterPosition()).isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null) getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPackageItem(currentHolder.getAdapterPosition());
                if (getOnProductSelectListener() != null) getOnProductSelectListener().onProductSelected(item);
            }

            // close all cards
            collapseAllViews();

            notifyDataSetChanged();
        });

        // The toggle changes only expansion and leaves selection alone. Expanding a row collapses
        // every other row first.
        currentHolder.toggleBtn.setOnClickListener(v -> {
            if (currentHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItems.get(currentHolder.getAdapterPosition()).isExpanded()) {
                collapseView(currentHolder.getAdapterPosition());
            } else {
                expandingView(currentHolder.getAdapterPosition());
            }

            // notify to draw
            notifyDataSetChanged();
        });

    }

    /**
     * The holder is given a copy built from the list element. The copy carries only the fields set
     * below, its image is always null, and no discount fields are copied. The click handlers read
     * and change packageItem, the list element itself, so selection state stays in packageItems.
     */
    private void initPromotionData(PromotionPackageViewHolder currentHolderPromo, int currentPosition) {

        Product packageItem = packageItems.get(currentPosition);
        Product item = new Product();
        item.setProductID(packageItem.getProductID());
        item.setProductTypeID(packageItem.getProductTypeID());
        item.setEntityType(packageItem.getEntityType());
        item.setDisplayName(packageItem.getDisplayName());
        item.setDescription(packageItem.getDescription());
        item.setIsPromo(packageItem.getIsPromo());
        item.setPromoText(packageItem.getPromoText());
        item.setAlwaysDisplay(packageItem.getAlwaysDisplay());
        item.setUnit(packageItem.getUnit());
        item.setPrice(packageItem.getPrice());
        item.setImage(null);
        item.setChannelsImage(packageItem.getChannelsImage());
        item.setExpanded(packageItem.isExpanded());
        item.setSelected(packageItem.isSelected());
        item.setChannelsIcon(packageItem.getChannelsIcon());

        currentHolderPromo.iniData(item, null);

        // The selected check reads packageItem, captured at bind, while selectPackageItem uses the
        // position at click time. With an unchanged list both refer to the same Product.
        currentHolderPromo.selectBtn.setOnClickListener(v -> {
            if (currentHolderPromo.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItem.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPackageItem(currentHolderPromo.getAdapterPosition());
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onProductSelected(packageItem);
            }

            // close all cards
            collapseAllViews();

            notifyDataSetChanged();
        });

        // The header tap mirrors the select button: toggle the selection, report it, collapse all
        // and redraw.
        currentHolderPromo.headerContainer.setOnClickListener(v -> {
            if (currentHolderPromo.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItem.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null) getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPackageItem(currentHolderPromo.getAdapterPosition());
                if (getOnProductSelectListener() != null) getOnProductSelectListener().onProductSelected(packageItem);
            }

            // close all cards
            collapseAllViews();

            notifyDataSetChanged();
        });

        // Expansion is read from the list element, not from the copy handed to the holder, so the
        // toggle follows the flags that collapseView and expandingView write.
        currentHolderPromo.toggleBtn.setOnClickListener(v -> {
            if (currentHolderPromo.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItem.isExpanded()) {
                collapseView(currentHolderPromo.getAdapterPosition());
            } else {
                expandingView(currentHolderPromo.getAdapterPosition());
            }

            // notify to draw
            notifyDataSetChanged();
        });

        // The channel view is configured only when a fragment manager exists, because the dialog
        // needs one to show. Otherwise the holder keeps whatever visibility it already had.
        if (fragmentManager != null)
            if (item.getChannelsIcon() == null || item.getChannelsIcon().isEmpty()) {
                currentHolderPromo.channels.setVisibility(View.GONE);
            } else {
                currentHolderPromo.channels.setVisibility(View.VISIBLE);
                currentHolderPromo.channels.setOnClickListener(v -> ChannelsDialog.newInstance(item.getChannelsIcon()).show(fragmentManager, "d"));
            }

    }

    /**
     * Clears the expanded flags only; callers must call notifyDataSetChanged for the rows to
     * redraw.
     */
    private void collapseAllViews() {
        for (int i = 0; i < packageItems.size(); i++) {
            packageItems.get(i).setExpanded(false);
        }
    }

    /**
     * Collapses one row; the others are already collapsed because expandingView leaves at most one
     * expanded.
     */
    private void collapseView(int pos) {
        packageItems.get(pos).setExpanded(false);
    }

    /**
     * Accordion behaviour: clearing every flag first leaves exactly one row, pos, expanded. pos
     * must be a valid index into packageItems.
     */
    private void expandingView(int pos) {
        for (int i = 0; i < packageItems.size(); i++) {
            packageItems.get(i).setExpanded(false);
        }
        packageItems.get(pos).setExpanded(true);
    }

    /**
     * Sets only this flag; every caller clears the rest first with clearAllSelected so that at
     * most one row is selected.
     */
    private void selectPackageItem(int pos) {
        packageItems.get(pos).setSelected(true);
    }

    /**
     * Public so the host can reset the selection. It neither redraws nor notifies the listener.
     */
    public void clearAllSelected() {
        for (int i = 0; i < packageItems.size(); i++) {
            packageItems.get(i).setSelected(false);
        }
    }

    /**
     * May return null; every caller in the adapter checks for null before calling it.
     */
    public RenewProductsSelectListener getOnProductSelectListener() {
        return onProductSelectListener;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks, because every call site checks for
     * it.
     */
    public void setOnProductSelectListener(RenewProductsSelectListener onProductSelectListener) {
        this.onProductSelectListener = onProductSelectListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return packageItems != null ? packageItems.size() : 0;
    }

    /**
     * Looks up the views of the vh_packages layout once, when the holder is created, so each bind
     * reuses the references. root, priceUnit and priceUnit2 are private, but Java lets the
     * enclosing adapter read them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private CardView root;
        public LinearLayout headerContainer;
        public ConstraintLayout contentContainer;
        // header
        public TextView title, price, monthlyTxt, separator, separator2, price2, monthlyTxt2, originalPrice, originalPrice_2, originalPriceUnit, originalPriceUnit_2;
        private TextView priceUnit, priceUnit2;
        public TextView channels, selectBtn;
        public ImageView arrowIc, selectedIc, selectedIcOuter;
        public FrameLayout toggleBtn, originalPriceContainer, originalPriceContainer_2;
        // content
        public TextView content;

        /**
         * An ID missing from the inflated layout leaves its field null, and the first bind that
         * touches that field throws.
         */
        private void findViews(View view) {
            root = view.findViewById(R.id.root);
            headerContainer = view.findViewById(R.id.header_container);
            contentContainer = view.findViewById(R.id.content_container);

            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            monthlyTxt = view.findViewById(R.id.unit_txt);
            arrowIc = view.findViewById(R.id.arrow_ic);

            content = view.findViewById(R.id.content);

            price2 = view.findViewById(R.id.price_2);
            monthlyTxt2 = view.findViewById(R.id.unit_txt_2);

            channels = view.findViewById(R.id.channels);
            selectBtn = view.findViewById(R.id.select_btn);

            separator = view.findViewById(R.id.separator);
            separator2 = view.findViewById(R.id.separator_2);

            priceUnit = view.findViewById(R.id.price_unit);
            priceUnit2 = view.findViewById(R.id.price_unit_2);

            toggleBtn = view.findViewById(R.id.toggle_btn);

            selectedIc = view.findViewById(R.id.selected_ic);
            selectedIcOuter = view.findViewById(R.id.selected_ic_outer);

            originalPriceContainer = view.findViewById(R.id.original_price_container);
            originalPriceContainer_2 = view.findViewById(R.id.original_price_container_2);
            originalPrice = view.findViewById(R.id.original_price);
            originalPrice_2 = view.findViewById(R.id.original_price_2);

            originalPriceUnit = view.findViewById(R.id.original_price_unit);
            originalPriceUnit_2 = view.findViewById(R.id.original_price_unit_2);
        }

        /**
         * The views are looked up before the holder is returned, so every field is ready for the
         * first onBindViewHolder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }
    }

}
