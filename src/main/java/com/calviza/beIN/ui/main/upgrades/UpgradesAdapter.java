/*
 * Binds a list of Product objects to RecyclerView rows that the user can select and expand, using
 * one of three holders: a landscape holder for every item, or in portrait a promotion holder for
 * promo items and MyViewHolder for the rest. Selection and expansion are stored as flags on the
 * Product objects in packageItems, not in the holders. Each click handler changes those flags,
 * reports the change through the UpgradeProductSelectListener, and then calls
 * notifyDataSetChanged. Every row then rebinds and redraws from the updated flags. Because of
 * this, selecting one row visibly deselects and collapses all the others.
 */
package com.calviza.beIN.ui.main.upgrades;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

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

import androidx.annotation.NonNull;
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

public class  UpgradesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   
    /**
     * Only consulted in portrait; in landscape every row gets the landscape holder whatever type
     * getItemViewType reports.
     */
    private final int TYPE_PROMO = 1;
    /**
     * The list instance passed in is kept as is, not copied. Its Product objects carry the
     * selected and expanded flags, so a caller holding the same list sees every change made here.
     */
    private ArrayList<Product> packageItems;
    /**
     * May be null; every callback site checks for null before calling it.
     */
    private UpgradeProductSelectListener onProductSelectListener;
    private final boolean isLandscape;
    /**
     * When null, both portrait binders skip the channels button wiring, leaving its visibility as
     * the layout or a previous binding set it.
     */
    private FragmentManager fragmentManager;

    /**
     * The line after the new ArrayList replaces it with the caller's list, so the adapter works on
     * that exact instance; a null list gives getItemCount zero.
     */
    public UpgradesAdapter(ArrayList<Product> packageItems, FragmentManager fragmentManager, boolean isLandscape) {
        this.packageItems = new ArrayList<>();
        this.packageItems = packageItems;
        this.isLandscape = isLandscape;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<Product> getPackageItems() {
        return packageItems;
    }

    /**
     * Swaps the backing list reference and rebinds every row; the selected and expanded state
     * shown comes from the new products' own flags.
     */
    public void setPackageItems(ArrayList<Product> packageItems) {
        this.packageItems = packageItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Promo items report type 1, which matches TYPE_PROMO in onCreateViewHolder; all others
        // report 0.
        Product currentPackageItem = getPackageItems().get(position);
        if (currentPackageItem.getIsPromo()) return TYPE_PROMO;
        else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Landscape ignores viewType; promo items are distinguished only by the promo flag passed
        // to initData in onBindViewHolder.
        if (isLandscape) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(view);
        } else {
            if (viewType == TYPE_PROMO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_promotion, parent, false);
                return new PromotionPackageViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
                return new MyViewHolder(view);
            }
        }
    }


    /**
     * Marks the first product whose ID equals the argument's ID as selected and stops; it neither
     * clears other selections nor calls the listener, and with no match nothing is rebound.
     * Example: IDs [A, B, C] and argument B sets index 1 selected. The argument and its ID must be
     * non-null, since equals is called on it.
     */
    public void setCurrentSelected(Product upgradeProduct) {
        for (int i = 0; i < packageItems.size(); i++) {
            if (upgradeProduct.getProductID().equals(packageItems.get(i).getProductID())) {
                packageItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The promo holder receives a new Product that copies the item's fields except the image,
     * which is set to null. The copy's selected and expanded flags are a snapshot taken at bind
     * time. Every click below ends with notifyDataSetChanged, which rebinds the row and builds a
     * fresh copy, so the snapshot does not go stale between clicks.
     */
    private void initPromotionData(PromotionPackageViewHolder holder, int position) {
        Product selectedPackageItem = packageItems.get(position);

        Product clonedProduct = new Product();
        clonedProduct.setProductID(selectedPackageItem.getProductID());
        clonedProduct.setProductTypeID(selectedPackageItem.getProductTypeID());
        clonedProduct.setEntityType(selectedPackageItem.getEntityType());
        clonedProduct.setDisplayName(selectedPackageItem.getDisplayName());
        clonedProduct.setDescription(selectedPackageItem.getDescription());
        clonedProduct.setIsPromo(selectedPackageItem.getIsPromo());
        clonedProduct.setPromoText(selectedPackageItem.getPromoText());
        clonedProduct.setAlwaysDisplay(selectedPackageItem.getAlwaysDisplay());

        clonedProduct.setUnit(selectedPackageItem.getUnit());
        clonedProduct.setPrice(selectedPackageItem.getPrice());

        clonedProduct.setImage(null);
        clonedProduct.setChannelsImage(selectedPackageItem.getChannelsImage());
        clonedProduct.setExpanded(selectedPackageItem.isExpanded());
        clonedProduct.setSelected(selectedPackageItem.isSelected());
        clonedProduct.setChannelsIcon(selectedPackageItem.getChannelsIcon());
        holder.iniData(clonedProduct, null);

        // Branches on the copy's flag. clearAllSelected itself reports onNoSelection, so in the
        // selected branch the listener hears it from both clearAllSelected and the explicit call.
        // In the other branch it hears onNoSelection and then onProductSelected.
        holder.selectBtn.setOnClickListener(v -> {
            // A holder whose item is being removed or whose layout is pending reports NO_POSITION
            // (-1), which would be an invalid index into packageItems.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            if (clonedProduct.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onNoSelection();
                }
            } else {
                clearAllSelected();
                selectPackageItem(holder.getAdapterPosition());
                if (getOnProductSelectListener() != null) {
                    // Reports the original list object at the position captured at bind time, not
                    // the copy.
                    getOnProductSelectListener().onProductSelected(packageItems.get(position));
                }
            }
            collapseAllViews();
            notifyDataSetChanged();

        });
        // Expanding goes through expandingView, which collapses every other row first, so at most
        // one row is open.
        holder.toggleBtn.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (clonedProduct.isExpanded()) {
                collapseView(holder.getAdapterPosition());
            } else {
                expandingView(holder.getAdapterPosition());
            }

            notifyDataSetChanged();
        });

        // Same selection logic as the select button, except that the copy is what the listener
        // receives.
        holder.headerContainer.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (clonedProduct.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onNoSelection();
                }
            } else {
                clearAllSelected();
                selectPackageItem(holder.getAdapterPosition());
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onProductSelected(clonedProduct);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        // The channels link appears only when the product has a non-empty channels icon value; it
        // opens ChannelsDialog with that value.
        if (fragmentManager != null) {
            if (clonedProduct.getChannelsIcon() != null && !clonedProduct.getChannelsIcon().isEmpty()) {
                holder.channels.setVisibility(View.VISIBLE);
                holder.channels.setOnClickListener(v -> {
                    ChannelsDialog instance = ChannelsDialog.newInstance(clonedProduct.getChannelsIcon());
                    instance.show(fragmentManager, "d");
                });
            } else {
                holder.channels.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the details dialog for one landscape item. The dialog's callback hands back an item,
     * and that item's own selected flag decides between clearing and selecting. On selection the
     * flag is set on the returned item directly, while the listener receives selectedPackage.
     * Every outcome collapses all rows and rebinds the list.
     */
    private void showDetailsDialog(Product selectedPackage) {
        final PackageDetailsDialogFragment instance = PackageDetailsDialogFragment.newInstance(selectedPackage, false);
        instance.setOnSelectItemListener(generalItem -> {
            if (generalItem.isSelected()) {
                clearAllSelected();
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onNoSelection();
                }
            } else {
                clearAllSelected();
                generalItem.setSelected(true);
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onProductSelected(selectedPackage);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        instance.show(fragmentManager, "d");

    }

    /**
     * Dispatches on the holder's class rather than on viewType, because landscape holders are
     * created for both view types.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Product personalUpgradeProduct = packageItems.get(position);
        if (holder instanceof PromotionPackageViewHolder) {
            initPromotionData((PromotionPackageViewHolder) holder, position);
        } else if (holder instanceof MyViewHolder) {
            initUpgradData((MyViewHolder) holder, position);
        } else if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand landHolder = (PackageViewHolderLand) holder;
            // The more button opens the details dialog for this row's product.
            landHolder.more.setOnClickListener(v -> {
                showDetailsDialog(personalUpgradeProduct);
            });
            landHolder.initData(personalUpgradeProduct, personalUpgradeProduct.getIsPromo());
            // Toggles selection on the bound product object itself instead of looking it up by
            // adapter position, so no NO_POSITION check is made here.
            landHolder.root.setOnClickListener(v -> {
                if (personalUpgradeProduct.isSelected()) {
                    clearAllSelected();
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onNoSelection();
                    }
                } else {
                    clearAllSelected();
                    personalUpgradeProduct.setSelected(true);
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onProductSelected(personalUpgradeProduct);
                    }
                }
                collapseAllViews();
                notifyDataSetChanged();
            });
        }

    }

    /**
     * Fills a portrait non-promo row in four stages: text fields, a price block that depends on
     * whether the product is free, styling that depends on the expanded and selected state, and
     * the original-price display. It then attaches the click handlers. Later stages overwrite
     * visibilities set by earlier ones, so the order of the stages matters.
     */
    private void initUpgradData(MyViewHolder holder, int position) {
        final Context context = holder.headerContainer.getContext();
        final Product currentProduct = packageItems.get(position);

        String txt = currentProduct.getDisplayName();
        // Html.fromHtml in FROM_HTML_MODE_LEGACY needs API 24. Appending "" turns the
        // Spanned into a String, so the markup's styling is dropped and only the text with decoded
        // entities remains.
        holder.title.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY) + "");


        // Price is used as a raw string. Free is detected by the text "0" alone, so a value such
        // as "0.00" is treated as paid.
        String price = currentProduct.getPrice();
        holder.price.setText(price + "");
        // Provisional texts; the free and paid branches below replace them.
        holder.monthlyTxt.setText(currentProduct.getUnit() + "");
        holder.content.setText(currentProduct.getDescription() + "");
        holder.price2.setText(price + "");
        holder.monthlyTxt2.setText(currentProduct.getUnit() + "");
        if (fragmentManager != null) {
            if (currentProduct.getChannelsIcon() != null && !currentProduct.getChannelsIcon().isEmpty()) {
                holder.channels.setVisibility(View.VISIBLE);
                holder.channels.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelsDialog instance = ChannelsDialog.newInstance(currentProduct.getChannelsIcon());
                        instance.show(fragmentManager, "d");
                    }
                });
            } else {
                holder.channels.setVisibility(View.GONE);

            }
        }


        // Free product: both unit labels show the free string, and every price, price unit,
        // separator and the header original price are hidden.
        if (price.equalsIgnoreCase("0")) {
            holder.monthlyTxt.setText(R.string.free);
            holder.monthlyTxt2.setText(R.string.free);
            holder.price.setVisibility(GONE);
            holder.originalPriceContainer.setVisibility(GONE);
            holder.price2.setVisibility(GONE);
            holder.priceUnit.setVisibility(GONE);
            holder.priceUnit2.setVisibility(GONE);
            holder.separator.setVisibility(GONE);
            holder.separator2.setVisibility(GONE);
        } else {
            holder.priceUnit.setVisibility(VISIBLE);
            holder.priceUnit2.setVisibility(VISIBLE);
            holder.price.setVisibility(VISIBLE);
            holder.originalPriceContainer.setVisibility(VISIBLE);
            holder.price2.setVisibility(VISIBLE);
            holder.price.setText(price + "");
            holder.price2.setText(price + "");
            holder.monthlyTxt.setText(currentProduct.getUnit() + "");
            holder.monthlyTxt2.setText(currentProduct.getUnit() + "");

            // The unit must be non-null here. A blank unit such as "  " hides both separators and
            // empties both unit labels.
            String unit = currentProduct.getUnit();
            if (unit.trim().isEmpty()) {
                holder.separator.setVisibility(GONE);
                holder.separator2.setVisibility(GONE);
                holder.monthlyTxt.setText("");
                holder.monthlyTxt2.setText("");

            } else {
                holder.separator.setVisibility(VISIBLE);
                holder.separator2.setVisibility(VISIBLE);
                holder.monthlyTxt.setText(unit + "");
                holder.monthlyTxt2.setText(unit + "");
            }
        }
        // Expanded: shows the content area and hides the header's price line, so the price appears
        // only in the expanded content.
        if (currentProduct.isExpanded()) {
            holder.contentContainer.setVisibility(VISIBLE);
            holder.price.setVisibility(GONE);
            holder.originalPriceContainer.setVisibility(GONE);
            holder.priceUnit.setVisibility(GONE);
            holder.monthlyTxt.setVisibility(GONE);
            holder.separator.setVisibility(GONE);

            holder.arrowIc.setImageResource(R.drawable.arrow_collapse);
            // Selected and expanded: primary-colored card with white text, the inner check icon
            // shown and the outer one hidden, and the button switched to its deselect text and
            // background.
            if (currentProduct.isSelected()) {
                holder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.arrowIc.setImageResource(R.drawable.arrow_collapse_white);
                holder.selectedIc.setVisibility(VISIBLE);
                holder.selectedIcOuter.setVisibility(GONE);
                holder.content.setTextColor(Color.WHITE);
                holder.title.setTextColor(Color.WHITE);
                holder.monthlyTxt.setTextColor(Color.WHITE);
                holder.separator.setTextColor(Color.WHITE);
                holder.price.setTextColor(Color.WHITE);
                holder.originalPrice.setTextColor(Color.WHITE);
                holder.originalPrice_2.setTextColor(Color.WHITE);
                holder.originalPriceUnit.setTextColor(Color.WHITE);
                holder.originalPriceUnit_2.setTextColor(Color.WHITE);

                holder.priceUnit.setTextColor(Color.WHITE);
                holder.priceUnit2.setTextColor(Color.WHITE);
                holder.monthlyTxt2.setTextColor(Color.WHITE);
                holder.separator2.setTextColor(Color.WHITE);
                holder.price2.setTextColor(Color.WHITE);
                holder.channels.setTextColor(Color.WHITE);
                holder.selectBtn.setText(R.string.deslect);
                holder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
            } else {
                holder.selectedIc.setVisibility(GONE);
                holder.selectedIcOuter.setVisibility(GONE);

                holder.headerContainer.setBackgroundResource(R.color.white);
                holder.selectBtn.setText(R.string.select);
                holder.root.setCardBackgroundColor(Color.WHITE);
                holder.arrowIc.setImageResource(R.drawable.arrow_collapse);
                holder.content.setTextColor(Color.parseColor("#2b2932"));
                holder.channels.setTextColor(Color.parseColor("#2b2932"));
                holder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);

                holder.title.setTextColor(Color.parseColor("#2b2932"));
                holder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                holder.separator2.setTextColor(Color.parseColor("#767382"));
                holder.price2.setTextColor(Color.parseColor("#767382"));


                holder.priceUnit.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                holder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                holder.separator.setTextColor(Color.parseColor("#767382"));
                holder.price.setTextColor(Color.parseColor("#767382"));
                holder.originalPrice.setTextColor(Color.parseColor("#767382"));
                holder.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                holder.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                holder.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                holder.channels.setTextColor(Color.parseColor("#2b2932"));
            }
        } else {
            holder.contentContainer.setVisibility(GONE);
            holder.price.setVisibility(price.equalsIgnoreCase("0") ? GONE : VISIBLE);
            holder.originalPriceContainer.setVisibility(price.equalsIgnoreCase("0") ? GONE : VISIBLE);
            holder.priceUnit.setVisibility(price.equalsIgnoreCase("0") ? GONE : VISIBLE);
            // A blank unit hides the header unit label and separator; otherwise both are shown,
            // which for a free item shows the free string.
            String unit = currentProduct.getUnit();
            if (unit.trim().isEmpty()) {
                holder.separator.setVisibility(GONE);
                holder.monthlyTxt.setVisibility(GONE);

            } else {
                holder.monthlyTxt.setVisibility(VISIBLE);
                holder.separator.setVisibility(VISIBLE);
            }

            holder.arrowIc.setImageResource(R.drawable.arrow_expand);
            // Selected and collapsed: the outer check icon is shown instead of the inner one, and
            // the arrow switches to its white variant.
            if (currentProduct.isSelected()) {
                holder.root.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.headerContainer.setBackgroundResource(R.color.colorPrimary);
                holder.title.setTextColor(Color.WHITE);
                holder.selectedIc.setVisibility(GONE);
                holder.selectedIcOuter.setVisibility(VISIBLE);
                holder.selectBtn.setBackgroundResource(R.drawable.btn_de_select_bg);
                holder.arrowIc.setImageResource(R.drawable.arrow_expand_white);
                holder.title.setTextColor(Color.WHITE);
                holder.monthlyTxt.setTextColor(Color.WHITE);
                holder.separator.setTextColor(Color.WHITE);
                holder.price.setTextColor(Color.WHITE);
                holder.originalPrice.setTextColor(Color.WHITE);
                holder.originalPrice_2.setTextColor(Color.WHITE);
                holder.originalPriceUnit.setTextColor(Color.WHITE);
                holder.originalPriceUnit_2.setTextColor(Color.WHITE);
                holder.priceUnit.setTextColor(Color.WHITE);
                holder.priceUnit2.setTextColor(Color.WHITE);
                holder.monthlyTxt2.setTextColor(Color.WHITE);
                holder.separator2.setTextColor(Color.WHITE);
                holder.price2.setTextColor(Color.WHITE);
            } else {
                holder.selectedIc.setVisibility(GONE);
                holder.selectedIcOuter.setVisibility(GONE);
                holder.monthlyTxt2.setTextColor(Color.parseColor("#767382"));
                holder.separator2.setTextColor(Color.parseColor("#767382"));
                holder.price2.setTextColor(Color.parseColor("#767382"));
                holder.monthlyTxt.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit.setTextColor(Color.parseColor("#767382"));
                holder.priceUnit2.setTextColor(Color.parseColor("#767382"));
                holder.separator.setTextColor(Color.parseColor("#767382"));
                holder.price.setTextColor(Color.parseColor("#767382"));
                holder.originalPrice.setTextColor(Color.parseColor("#767382"));
                holder.originalPrice_2.setTextColor(Color.parseColor("#767382"));
                holder.originalPriceUnit.setTextColor(Color.parseColor("#767382"));
                holder.originalPriceUnit_2.setTextColor(Color.parseColor("#767382"));
                holder.channels.setTextColor(Color.parseColor("#2b2932"));
                holder.root.setCardBackgroundColor(Color.WHITE);
                holder.headerContainer.setBackgroundResource(R.drawable.white_bg);
                holder.title.setTextColor(Color.parseColor("#2b2932"));
                holder.arrowIc.setImageResource(R.drawable.arrow_expand);
                holder.selectBtn.setBackgroundResource(R.drawable.btn_select_bg);
            }
        }
        // Hides both original-price containers only when the discount amount and the percentage
        // are both the text "0".
        if (currentProduct.getDiscountAmount().equalsIgnoreCase("0") && currentProduct.getDiscountP().equalsIgnoreCase("0")) {
            holder.originalPriceContainer.setVisibility(GONE);
            holder.originalPriceContainer_2.setVisibility(GONE);
        } else {
            // Both the price and the discount amount must parse as doubles. Example: price "45.5"
            // and discount "4.5" give 50.0, shown as "50.0". An amount of "0" with a non-zero
            // percentage shows an original price equal to the price.
            double priceValue = Double.parseDouble(price);
            double discount = Double.parseDouble(currentProduct.getDiscountAmount()) ;
            double original_price = priceValue + discount;
            holder.originalPrice.setText(original_price + "");
            holder.originalPrice_2.setText(original_price + "");
            // The header copy appears only when collapsed, matching the expanded branch that hides
            // it; the copy in the content area is always shown.
            if (!currentProduct.isExpanded()) {
                holder.originalPriceContainer.setVisibility(VISIBLE);
            } else {
                holder.originalPriceContainer.setVisibility(GONE);
            }

            holder.originalPriceContainer_2.setVisibility(VISIBLE);
        }

        // The decision reads the live item at the current adapter position, but the listener
        // receives currentProduct as captured at bind time. The deselect path relies on
        // clearAllSelected alone to report onNoSelection.
        holder.selectBtn.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItems.get(holder.getAdapterPosition()).isSelected()) {
                clearAllSelected();

            } else {
                clearAllSelected();
                selectPackageItem(holder.getAdapterPosition());
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onProductSelected(currentProduct);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });
        // Clicking the header behaves exactly like the select button.
        holder.headerContainer.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (packageItems.get(holder.getAdapterPosition()).isSelected()) {
                clearAllSelected();

            } else {
                clearAllSelected();
                selectPackageItem(holder.getAdapterPosition());
                if (getOnProductSelectListener() != null) {
                    getOnProductSelectListener().onProductSelected(currentProduct);
                }
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        // Only the expanded flag changes here; selection is left untouched.
        holder.toggleBtn.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            if (packageItems.get(holder.getAdapterPosition()).isExpanded()) {
                collapseView(holder.getAdapterPosition());
            } else {
                expandingView(holder.getAdapterPosition());
            }

            notifyDataSetChanged();
        });
    }

    /**
     * Runs after every selection change, so choosing or clearing an item always leaves every row
     * collapsed.
     */
    private void collapseAllViews() {
        for (int i = 0; i < packageItems.size(); i++) {
            packageItems.get(i).setExpanded(false);
        }
    }

    private void collapseView(int position) {
        packageItems.get(position).setExpanded(false);
    }

    /**
     * Clears all flags before setting one, so at most one product is expanded at a time.
     */
    private void expandingView(int position) {
        for (int i = 0; i < packageItems.size(); i++) {
            packageItems.get(i).setExpanded(false);
        }
        packageItems.get(position).setExpanded(true);
    }


    /**
     * Does not clear other selections; callers call clearAllSelected first to keep a single
     * selection.
     */
    private void selectPackageItem(int position) {
        packageItems.get(position).setSelected(true);
    }

    /**
     * Also reports onNoSelection on every call, so a select action reaches the listener as
     * onNoSelection followed by onProductSelected.
     */
    public void clearAllSelected() {
        for (int i = 0; i < packageItems.size(); i++) {
            packageItems.get(i).setSelected(false);
        }

        if (getOnProductSelectListener() != null) {
            getOnProductSelectListener().onNoSelection();
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list.
        return packageItems != null ? packageItems.size() : 0;
    }

    public UpgradeProductSelectListener getOnProductSelectListener() {
        return onProductSelectListener;
    }

    public void setOnProductSelectListener(UpgradeProductSelectListener onProductSelectListener) {
        this.onProductSelectListener = onProductSelectListener;
    }

    /**
     * Holds the views of the vh_packages layout for portrait non-promo rows.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView content;
        public TextView price2;
        public TextView monthlyTxt2, monthlyTxt, channels, separator;
        public LinearLayout headerContainer;
        public ConstraintLayout contentContainer;

        public FrameLayout originalPriceContainer, originalPriceContainer_2;
        /**
         * Private, but the enclosing adapter can still read these fields because MyViewHolder is
         * nested in it.
         */
        private CardView root;
        public TextView selectBtn, price, separator2, originalPriceUnit, originalPriceUnit_2, originalPrice, originalPrice_2;
        private TextView priceUnit, priceUnit2;
        public ImageView arrowIc;
        public ImageView selectedIc;
        public ImageView selectedIcOuter;

        public FrameLayout toggleBtn;

        /**
         * Each ID must exist in the inflated layout; findViewById returns null for any that does
         * not.
         */
        private void findViews(View v) {
            root = v.findViewById(R.id.root);
            headerContainer = v.findViewById(R.id.header_container);
            contentContainer = v.findViewById(R.id.content_container);
            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            monthlyTxt = v.findViewById(R.id.unit_txt);
            arrowIc = v.findViewById(R.id.arrow_ic);
            content = v.findViewById(R.id.content);
            price2 = v.findViewById(R.id.price_2);
            monthlyTxt2 = v.findViewById(R.id.unit_txt_2);
            channels = v.findViewById(R.id.channels);
            selectBtn = v.findViewById(R.id.select_btn);
            separator = v.findViewById(R.id.separator);
            separator2 = v.findViewById(R.id.separator_2);

            priceUnit = v.findViewById(R.id.price_unit);
            priceUnit2 = v.findViewById(R.id.price_unit_2);

            toggleBtn = v.findViewById(R.id.toggle_btn);
            selectedIc = v.findViewById(R.id.selected_ic);
            selectedIcOuter = v.findViewById(R.id.selected_ic_outer);
            originalPriceContainer = v.findViewById(R.id.original_price_container);
            originalPriceContainer_2 = v.findViewById(R.id.original_price_container_2);
            originalPrice = v.findViewById(R.id.original_price);
            originalPrice_2 = v.findViewById(R.id.original_price_2);
            originalPriceUnit = v.findViewById(R.id.original_price_unit);
            originalPriceUnit_2 = v.findViewById(R.id.original_price_unit_2);

        }

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }
    }
}
