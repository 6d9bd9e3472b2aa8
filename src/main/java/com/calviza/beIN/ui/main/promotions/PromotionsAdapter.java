/*
 * Drives a RecyclerView list of products in which user clicks keep at most one row selected and at
 * most one row expanded. The selected and expanded flags live on the Product objects inside
 * promotionItems, so the caller's list also serves as the adapter's UI state. Each click handler
 * changes those flags through clearAllSelected, selectPromotionItem, collapseAllViews,
 * collapseView or expandingView, tells the optional PromotionsSelectListener when the selection
 * changes, and then calls notifyDataSetChanged so onBindViewHolder redraws every row from the
 * flags. On phones and in portrait, rows whose isPromo is true use a promotion card and the other
 * rows use a package row; on landscape tablets every row uses a landscape package row.
 */
package com.calviza.beIN.ui.main.promotions;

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
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolder;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;

import java.util.ArrayList;

/**
 * Holds several holder classes, which is why the type parameter is the base
 * RecyclerView.ViewHolder; onBindViewHolder dispatches on the concrete holder class.
 */
public class PromotionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor and setPromotionItems store this reference without copying it, and expand
     * and select flags are written straight into these Product objects. getItemCount is the only
     * method that checks it for null; the other methods call size or get on it directly.
     */
    private ArrayList<Product> promotionItems = new ArrayList<>();
    /**
     * Used to show the channels and package-details dialogs. The promotion-card branch skips all
     * channel setup when it is null.
     */
    private FragmentManager fragmentManager;
    /**
     * Fixed at construction. When it is true, onCreateViewHolder ignores the view type and every
     * row becomes a landscape package holder.
     */
    private final boolean isLandscapeTablet;
    /**
     * View type that getItemViewType returns for rows whose isPromo is true; all other rows get 0.
     */
    private final int TYPE_PROMO = 1;
    /**
     * Optional. Every handler checks it for null before calling it.
     */
    private PromotionsSelectListener onProductSelectListener;

    public PromotionsAdapter(ArrayList<Product> promotionItems, FragmentManager fragmentManager, boolean isLandscapeTablet) {
        this.promotionItems = promotionItems;
        this.isLandscapeTablet = isLandscapeTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<Product> getPromotionItems() {
        return promotionItems;
    }

    /**
     * Replaces the list reference and rebinds all rows. Any flags already set on the new Products
     * are shown as they are.
     */
    public void setPromotionItems(ArrayList<Product> promotionItems) {
        this.promotionItems = promotionItems;
        notifyDataSetChanged();
    }

    /**
     * Chooses the layout and holder. On a landscape tablet it always inflates vh_packages into
     * PackageViewHolderLand. Otherwise view type 1 gets vh_promotion with MyViewHolder, and any
     * other type, which is 0 from getItemViewType, gets vh_packages with PackageViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isLandscapeTablet) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(view);
        } else {
            switch (viewType) {
                case TYPE_PROMO:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_promotion, parent, false);
                    return new MyViewHolder(view);
                default:
                    View packageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
                    return new PackageViewHolder(packageView);

            }
        }
    }

    /**
     * Dispatches by holder class. Because holders are recycled, each bind sets texts,
     * visibilities, colours and click listeners again. setOnClickListener replaces the listener a
     * previous bind left, and each lambda captures the product of this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        Product product = promotionItems.get(i);
        if (holder instanceof PackageViewHolder) {
            initPackageData((PackageViewHolder) holder, i);
        } else if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand packageViewHolderLand = (PackageViewHolderLand) holder;
            packageViewHolderLand.initData(product, product.getIsPromo());
            // The details dialog reports a click with an item that is cast to Product. The item's
            // selection is toggled with the same clear-then-set rule a row tap uses, so at most
            // one product stays selected.
            packageViewHolderLand.more.setOnClickListener(view -> {
                PackageDetailsDialogFragment dialog = PackageDetailsDialogFragment.newInstance(product, false);
                dialog.setOnSelectItemListener(item -> {
                    if (item.isSelected()) {
                        clearAllSelected();
                        if (getOnProductSelectListener() != null)
                            getOnProductSelectListener().onNoSelection();
                    } else {
                        clearAllSelected();
                        item.setSelected(true);
                        if (getOnProductSelectListener() != null)
                            getOnProductSelectListener().onProductSelected((Product) item);
                    }
                    // The collapse and full rebind are needed because the previously selected row
                    // and the newly selected row both change appearance.
                    collapseAllViews();
                    notifyDataSetChanged();

                });
                dialog.show(fragmentManager, "d");
            });
            // Tapping a landscape row toggles it. A selected row is cleared and the listener gets
            // onNoSelection; otherwise every row is cleared before this one is set.
            packageViewHolderLand.root.setOnClickListener(view -> {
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
        } else if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.headerContainer.getContext();

            // Concatenating with an empty string turns each value into text, so a null field is
            // shown as the word null.
            myViewHolder.title.setText("" + product.getDisplayName());
            String price = product.getPrice();
            myViewHolder.price.setText("" + price);
            // originalPrice starts out as the plain price. The discount block at the end of this
            // branch overwrites it when a discount exists.
            myViewHolder.originalPrice.setText("" + price);
            String unit = product.getUnit();
            myViewHolder.monthlyTxt.setText("" + unit);
            myViewHolder.content.setText("" + product.getDescription());
            myViewHolder.price2.setText("" + price);
            myViewHolder.monthlyTxt2.setText("" + unit);

            // The channels button is set up only when a fragment manager exists, because its
            // dialog is shown through it. When it is null, the button keeps whatever visibility
            // the layout or a previous bind gave it.
            if (fragmentManager != null) {
                if (product.getChannelsIcon() != null && !product.getChannelsIcon().isEmpty()) {
                    myViewHolder.channels.setVisibility(View.VISIBLE);
                    myViewHolder.channels.setOnClickListener(view -> {
                        ChannelsDialog dialog = ChannelsDialog.newInstance((product.getChannelsIcon()));
                        dialog.show(fragmentManager, "d");
                    });
                } else {
                    myViewHolder.channels.setVisibility(View.GONE);
                }
            }

            // Expanded layout: the detail container and the second price row (price2, priceUnit2,
            // separator2) take the place of the first price row.
            if (promotionItems.get(i).isExpanded()) {
                //if expanded
                myViewHolder.contentContainer.setVisibility(View.VISIBLE);
                myViewHolder.price.setVisibility(View.GONE);
                myViewHolder.originalPriceContainer.setVisibility(View.GONE);
                myViewHolder.monthlyTxt.setVisibility(View.GONE);
                myViewHolder.separator.setVisibility(View.GONE);
                myViewHolder.priceUnit.setVisibility(View.GONE);
                myViewHolder.price2.setVisibility(View.VISIBLE);
                myViewHolder.priceUnit2.setVisibility(View.VISIBLE);
                myViewHolder.separator2.setVisibility(View.VISIBLE);
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);

                // Selected and expanded: selected colours, the inner check icon shown and the
                // outer one hidden, and the button shows the deselect label and background.
                if (promotionItems.get(i).isSelected()) {
                    myViewHolder.root.setCardBackgroundColor(Color.parseColor("#243588"));
                    myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);

                    myViewHolder.content.setTextColor(Color.WHITE);
                    myViewHolder.title.setTextColor(Color.WHITE);

                    myViewHolder.selectedIc.setVisibility(View.VISIBLE);
                    myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                    myViewHolder.channels.setTextColor(Color.WHITE);

                    myViewHolder.selectBtn.setText(R.string.deslect);
                    myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                    myViewHolder.promotionIcon.setBackgroundResource(R.drawable.promotion_bg_selected);
                    myViewHolder.promotionIcon.setTextColor(Color.parseColor("#2B2932"));
                    myViewHolder.priceContainer.setBackgroundResource(R.drawable.red_bg);
                } else {
                    // Unselected and expanded: white card, dark text, no check icons, and the
                    // select label.
                    myViewHolder.selectBtn.setText(R.string.select);

                    myViewHolder.priceContainer.setBackgroundResource(R.color.white);
                    myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                    myViewHolder.selectedIc.setVisibility(View.GONE);
                    myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                    myViewHolder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                    myViewHolder.content.setTextColor(Color.parseColor("#2b2932"));
                    myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));

                    myViewHolder.channels.setTextColor(Color.parseColor("#2b2932"));
                    myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                    myViewHolder.promotionIcon.setBackgroundResource(R.drawable.promotion_bg_deselected);
                    myViewHolder.promotionIcon.setTextColor(myViewHolder.promotionIcon.getContext().getResources().getColor(R.color.white));
                }


            } else {
                // Collapsed layout: the first price row is shown and the details are hidden. These
                // visibilities are defaults that the free-price check and the discount block
                // further down can override, so the order of these steps matters.
                myViewHolder.contentContainer.setVisibility(View.GONE);
                myViewHolder.price.setVisibility(View.VISIBLE);
                myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
                myViewHolder.separator.setVisibility(View.VISIBLE);
                myViewHolder.priceUnit.setVisibility(View.VISIBLE);
                myViewHolder.monthlyTxt.setVisibility(View.VISIBLE);
                myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
                myViewHolder.priceContainer.setBackgroundResource(R.drawable.red_bg);
                // A collapsed selected card shows the outer check icon instead of the inner one,
                // and the white expand arrow.
                if (promotionItems.get(i).isSelected()) {

                    myViewHolder.root.setCardBackgroundColor(Color.parseColor("#243588"));
                    myViewHolder.promotionIcon.setBackgroundResource(R.drawable.promotion_bg_selected);
                    myViewHolder.promotionIcon.setTextColor(Color.parseColor("#2B2932"));
                    myViewHolder.title.setTextColor(Color.WHITE);
                    myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                    myViewHolder.selectedIc.setVisibility(View.GONE);
                    myViewHolder.selectedIcOuter.setVisibility(View.VISIBLE);

                    myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                } else {
                    myViewHolder.root.setCardBackgroundColor(Color.WHITE);
                    myViewHolder.promotionIcon.setBackgroundResource(R.drawable.promotion_bg_deselected);
                    myViewHolder.promotionIcon.setTextColor(myViewHolder.promotionIcon.getContext().getResources().getColor(R.color.white));
                    myViewHolder.title.setTextColor(Color.parseColor("#2b2932"));
                    myViewHolder.arrowIc.setImageResource(R.drawable.arrow_expand);
                    myViewHolder.selectedIc.setVisibility(View.GONE);
                    myViewHolder.selectedIcOuter.setVisibility(View.GONE);
                    myViewHolder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
                }

                // Only the collapsed branch checks for a free product. A price string of exactly 0
                // replaces both unit texts with the free label and hides the price, unit and
                // separator views on both rows. A string such as 0.00 does not match and is shown
                // as a number. price must be non-null here.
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

                    myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
                    myViewHolder.price.setVisibility(View.VISIBLE);
                    myViewHolder.price2.setVisibility(View.VISIBLE);
                    myViewHolder.price.setText("" + price);
                    myViewHolder.price2.setText("" + price);
                    myViewHolder.separator.setVisibility(View.VISIBLE);
                    myViewHolder.separator2.setVisibility(View.VISIBLE);
                    myViewHolder.monthlyTxt.setText("" + unit);
                    myViewHolder.monthlyTxt2.setText("" + unit);
                    // A paid product whose unit is null or empty hides the separators on both
                    // rows. A null unit still puts the text null into monthlyTxt.
                    if (unit == null || unit.isEmpty()) {
                        myViewHolder.separator.setVisibility(View.GONE);
                        myViewHolder.separator2.setVisibility(View.GONE);
                    } else {
                        myViewHolder.separator.setVisibility(View.VISIBLE);
                        myViewHolder.separator2.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The select button toggles selection. The guard ignores clicks while the holder has
            // no adapter position, for example while a layout is pending after a data change,
            // because NO_POSITION would be an invalid list index.
            myViewHolder.selectBtn.setOnClickListener(view -> {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (product.isSelected()) {

                    clearAllSelected();
                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    // Selection is set at the live adapter position, not the bound index i, which
                    // can be stale after inserts or removals. The listener still receives the
                    // product captured at bind time.
                    selectPromotionItem(myViewHolder.getAdapterPosition());
                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onProductSelected(product);

                }
                collapseAllViews();
                // Full rebind, because clearing the selection can change the look of any row.
                notifyDataSetChanged();
            });

            // Tapping the header toggles selection exactly as the select button does.
            myViewHolder.headerContainer.setOnClickListener(view -> {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (product.isSelected()) {
                    clearAllSelected();
                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onNoSelection();
                } else {
                    clearAllSelected();
                    selectPromotionItem(myViewHolder.getAdapterPosition());
                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onProductSelected(product);
                }
                collapseAllViews();
                notifyDataSetChanged();
            });

            // Toggles expansion of the row at its current position. The flag is read from the list
            // at that position instead of from the captured product. expandingView collapses every
            // other row first, so at most one card is open.
            myViewHolder.toggleBtn.setOnClickListener(view -> {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (promotionItems.get(myViewHolder.getAdapterPosition()).isExpanded()) {
                    //if expanded
                    collapseView(myViewHolder.getAdapterPosition());
                } else {
                    expandingView(myViewHolder.getAdapterPosition());
                }
                notifyDataSetChanged();
            });

            // The discount strings are compared with 0 exactly and must be non-null. When either
            // one is non-zero, both price and discountAmount must parse as doubles, or
            // Double.parseDouble throws NumberFormatException. Example: price 50 with discount 10
            // gives 60.0, shown with the .0 because a double is concatenated. If only the
            // percentage is non-zero, a discountAmount of 0 makes the original price equal the
            // price.
            if (product.getDiscountAmount().equalsIgnoreCase("0") &&
                    product.getDiscountP().equalsIgnoreCase("0")) {
                myViewHolder.originalPriceContainer.setVisibility(View.GONE);
                myViewHolder.originalPriceContainer_2.setVisibility(View.GONE);
            } else {
                double priceD = Double.parseDouble(price);
                double discount = Double.parseDouble(product.getDiscountAmount());
                double total_price = priceD + discount;
                myViewHolder.originalPrice.setText("" + total_price);
                myViewHolder.originalPrice_2.setText("" + total_price);

                // The first original price is shown only while the row is collapsed, and the
                // second one is always shown. Because this step runs last, it can show
                // originalPriceContainer again after the free-price check hid it. For example,
                // price 0 with discount 5 shows 5.0.
                if (!product.isExpanded())
                    myViewHolder.originalPriceContainer.setVisibility(View.VISIBLE);
                else
                    myViewHolder.originalPriceContainer.setVisibility(View.GONE);
                myViewHolder.originalPriceContainer_2.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Binds a portrait package row from a field-by-field copy of the list item with its image set
     * to null, so initData never gets the list object itself. The click handlers read selection
     * from this copy, which holds the state at bind time. Every handler ends with
     * notifyDataSetChanged, which rebinds the row and builds a fresh copy. The selection listener
     * receives the original list item, packageItem, not the copy.
     */
    private void initPackageData(PackageViewHolder holder, final int i) {
        Product packageItem = promotionItems.get(i);

        Product product = new Product();
        product.setProductID(packageItem.getProductID());
        product.setProductTypeID(packageItem.getProductTypeID());
        product.setEntityType(packageItem.getEntityType());
        product.setDisplayName(packageItem.getDisplayName());
        product.setDescription(packageItem.getDescription());

        product.setIsPromo(packageItem.getIsPromo());
        product.setPromoText(packageItem.getPromoText());
        product.setAlwaysDisplay(packageItem.getAlwaysDisplay());
        product.setUnit(packageItem.getUnit());
        product.setPrice(packageItem.getPrice());
        product.setImage(null);
        product.setChannelsImage(packageItem.getChannelsImage());
        product.setChannelsIcon(packageItem.getChannelsIcon());
        product.setExpanded(packageItem.isExpanded());

        product.setSelected(packageItem.isSelected());

        product.setSelected(packageItem.isSelected());
        holder.initData(product);

        holder.selectBtn.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (product.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPromotionItem(holder.getAdapterPosition());
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onProductSelected(packageItem);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        holder.headerContainer.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (product.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPromotionItem(holder.getAdapterPosition());
                if (getOnProductSelectListener() != null)
                    getOnProductSelectListener().onProductSelected(packageItem);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        // Expansion is read from the list item, not from the copy, before toggling at the current
        // adapter position.
        holder.toggleBtn.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItem.isExpanded()) {
                collapseView(holder.getAdapterPosition());
            } else {
                expandingView(holder.getAdapterPosition());
            }
            notifyDataSetChanged();
        });
        // The channels button is shown and wired only when the product's channels icon value is
        // non-null and non-empty; otherwise it is hidden.
        if (product.getChannelsIcon() != null && !product.getChannelsIcon().isEmpty()) {
            holder.channels.setVisibility(View.VISIBLE);
            holder.channels.setOnClickListener(view -> {
                ChannelsDialog dialog = ChannelsDialog.newInstance((product.getChannelsIcon()));
                dialog.show(fragmentManager, "d");
            });
        } else {
            holder.channels.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the expanded flag on every item. Every selection change calls it, so choosing a
     * product collapses all cards.
     */
    private void collapseAllViews() {
        for (int i = 0; i < promotionItems.size(); i++) {
            promotionItems.get(i).setExpanded(false);
        }
    }

    /**
     * Collapses only the given row and leaves the other rows untouched.
     */
    private void collapseView(int position) {
        promotionItems.get(position).setExpanded(false);
    }

    /**
     * Accordion expand: clears every row and then sets the given one, so after the call exactly
     * one item is expanded. A position outside the list makes get throw.
     */
    private void expandingView(int position) {
        for (int i = 0; i < promotionItems.size(); i++) {
            promotionItems.get(i).setExpanded(false);
        }
        promotionItems.get(position).setExpanded(true);
    }

    /**
     * Sets only the given row. Each caller runs clearAllSelected first to keep a single selection.
     */
    private void selectPromotionItem(int i) {
        promotionItems.get(i).setSelected(true);

    }

    /**
     * Public so the owner can reset the choice. It changes flags only and does not notify, so the
     * rows keep their old look until something triggers a rebind.
     */
    public void clearAllSelected() {
        for (int j = 0; j < promotionItems.size(); j++) {
            promotionItems.get(j).setSelected(false);
        }
    }

    /**
     * Returns 0 for a null list, so RecyclerView shows nothing and binds no rows.
     */
    @Override
    public int getItemCount() {
        if (promotionItems != null)
            return promotionItems.size();
        else return 0;
    }

    /**
     * Maps isPromo to a view type: true gives TYPE_PROMO (1) and false gives 0. onCreateViewHolder
     * ignores the value on landscape tablets.
     */
    @Override
    public int getItemViewType(int position) {
        if (getPromotionItems().get(position).getIsPromo())
            return TYPE_PROMO;
        else
            return 0;
    }

    /**
     * Marks the first item whose product ID equals the ID of the given product, then rebinds and
     * stops. It leaves other selected flags as they are. When nothing matches, nothing changes and
     * no rebind happens. The argument and its ID must be non-null.
     */
    public void setCurrentSelected(Product currentSelectedPCG) {
        for (int i = 0; i < promotionItems.size(); i++) {
            if (currentSelectedPCG.getProductID().equals(promotionItems.get(i).getProductID())) {
                promotionItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds the views of one vh_promotion card. Every lookup runs once in the constructor, so each
     * bind reuses the references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView root;
        public LinearLayout headerContainer;
        public ConstraintLayout contentContainer;
        public TextView title;
        public TextView price;
        public TextView monthlyTxt;
        private TextView priceUnit;
        public TextView originalPriceUnit;
        public TextView originalPriceUnit_2;

        public FrameLayout originalPriceContainer;
        public FrameLayout originalPriceContainer_2;
        public TextView originalPrice;
        public TextView originalPrice_2;

        public ImageView arrowIc;
        public FrameLayout toggleBtn;
        public TextView content;
        public TextView selectBtn;
        public TextView price2;
        private TextView priceUnit2;
        public TextView monthlyTxt2;
        public ImageView selectedIc;
        public ImageView selectedIcOuter;
        public TextView channels;
        public TextView separator;
        public TextView separator2;
        private LinearLayout priceContainer;
        private TextView promotionIcon;

        /**
         * Each id that a bind uses must exist in vh_promotion. A missing id leaves its field null,
         * and the bind then throws when it touches that view.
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
            separator = view.findViewById(R.id.separator);
            separator2 = view.findViewById(R.id.separator_2);
            channels = view.findViewById(R.id.channels);
            selectBtn = view.findViewById(R.id.select_btn);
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
            priceContainer = view.findViewById(R.id.price_container);
            promotionIcon = view.findViewById(R.id.promotion_icon);


        }

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            findViews(itemView);

        }
    }

    /**
     * Read at click time rather than at bind time, so replacing the listener or setting it to null
     * takes effect on the next click without a rebind.
     */
    public PromotionsSelectListener getOnProductSelectListener() {
        return onProductSelectListener;
    }

    /**
     * Receives onProductSelected or onNoSelection from every selection toggle. Expand and collapse
     * clicks do not call it.
     */
    public void setOnProductSelectListener(PromotionsSelectListener onProductSelectListener) {
        this.onProductSelectListener = onProductSelectListener;
    }
}
