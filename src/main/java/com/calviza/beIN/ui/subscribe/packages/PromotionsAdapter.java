/*
 * Feeds a list of Product objects into a RecyclerView and keeps at most one product selected and
 * at most one expanded by mutating flags on the shared Product objects. A select button or header
 * tap clears every selection and then selects the tapped item, or only clears it if the item was
 * already selected. It reports the result through OnProductSelectListener, collapses all cards and
 * rebinds the whole list. The arrow toggles expansion only. The tablet layout uses a different
 * holder whose "more" dialog can also change the selection.
 */
package com.calviza.beIN.ui.subscribe.packages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.Product;

import java.util.ArrayList;

/**
 * this an adapter for promotion item.
 * */
public class PromotionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is the caller's own ArrayList and is not copied, so selection and expansion flags
     * set here are visible to whoever holds the same Product objects.
     */
    private ArrayList<Product> promotionItems = new ArrayList<>();
    private OnProductSelectListener onProductSelectListener;
    /**
     * Fixed at construction, so every holder this adapter creates is of the same type.
     */
    private final boolean isForTablet;
    private FragmentManager fragmentManager;

    public PromotionsAdapter(FragmentManager fragmentManager, ArrayList<Product> promotionItems, boolean isForTablet) {
        this.promotionItems = promotionItems;
        this.isForTablet = isForTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<Product> getPromotionItems() {
        return promotionItems;
    }

    /**
     * Replaces the list and rebinds every row; the flags on the new products are displayed as they
     * arrive.
     */
    public void setPromotionItems(ArrayList<Product> promotionItems) {
        this.promotionItems = promotionItems;
        notifyDataSetChanged();
    }

    /**
     * The view type is ignored; only the tablet flag decides which layout and holder class are
     * used.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (isForTablet) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            viewHolder = new PackageViewHolderLand(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_promotion, parent, false);
            viewHolder = new PromotionPackageViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * Listeners are re-created on every bind and capture currentProduct, which is why each handler
     * ends with notifyDataSetChanged: rebinding every row replaces the listeners and keeps each
     * captured product matched to its row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // promotionItems must be non-null here; getItemCount returns 0 for a null list, so no bind
        // happens in that case.
        Product currentProduct = promotionItems.get(position);

        if (holder instanceof PromotionPackageViewHolder) {
            PromotionPackageViewHolder promotionPackageViewHolder = (PromotionPackageViewHolder) holder;

            promotionPackageViewHolder.iniData(currentProduct, fragmentManager);

            // do this task if select button clicked
            promotionPackageViewHolder.selectBtn.setOnClickListener(v -> {
                // Skips clicks that arrive while the holder is detached or its position is pending
                // after a data change.
                if (promotionPackageViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Tapping the already selected product deselects everything, so a second tap
                // toggles the selection off.
                if (currentProduct.isSelected()) {
                    clearAllSelected();

                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onNoSelection();

                } else {
                    // clear past selected item
                    clearAllSelected();

                    // select current item.
                    selectPromotionItem(promotionPackageViewHolder.getAdapterPosition());

                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onProductSelected(currentProduct);
                }
                // Any selection change collapses every card, including the one just selected.
                collapseAllViews();

                // return the default status for all views (collapse all views)
                notifyDataSetChanged();

            });

            //do this task if user clicked on item views
            promotionPackageViewHolder.headerContainer.setOnClickListener(v -> {
                if (promotionPackageViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (currentProduct.isSelected()) {
                    clearAllSelected();

                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onNoSelection();

                } else {
                    // clear past selected item
                    clearAllSelected();

                    // select current item.
                    selectPromotionItem(promotionPackageViewHolder.getAdapterPosition());

                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onProductSelected(currentProduct);
                }

                collapseAllViews();


                // return the default status for all views (collapse all views)
                notifyDataSetChanged();
            });

            //do this task if user clicked on item Arrow
            promotionPackageViewHolder.toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expansion changes never touch selection or the listener.
                    if (promotionPackageViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Expanding goes through expandingView, which collapses the others first;
                    // collapsing affects only this row.
                    if (currentProduct.isExpanded()) {
                        collapseView(promotionPackageViewHolder.getAdapterPosition());
                    } else {
                        expandingView(promotionPackageViewHolder.getAdapterPosition());
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand packagVH = (PackageViewHolderLand) holder;
            // The tablet holder takes a GeneralItem, so only unit, name, description, price and
            // selected flag are copied; expansion is not passed.
            GeneralItem generalItem = new GeneralItem();
            generalItem.setUnit(currentProduct.getUnit());
            generalItem.setDisplayName(currentProduct.getDisplayName());
            generalItem.setDescription(currentProduct.getDescription());
            generalItem.setPrice(currentProduct.getPrice());
            generalItem.setSelected(currentProduct.isSelected());
            packagVH.initData(generalItem, currentProduct.getIsPromo());
            packagVH.more.setOnClickListener(v -> {
                PackageDetailsDialogFragment dialogFragment = PackageDetailsDialogFragment.newInstance(currentProduct, true);
                // The dialog passes back a product, and that object is the one marked selected.
                // The (Product) cast below requires it to be a Product instance.
                dialogFragment.setOnSelectItemListener(product -> {
                    if (product.isSelected()) {
                        clearAllSelected();

                        if (getOnProductSelectListener() != null)
                            getOnProductSelectListener().onNoSelection();

                    } else {
                        // clear past selected item
                        clearAllSelected();

                        // Marks the returned object directly instead of going through a position,
                        // since the dialog has no adapter position.
                        product.setSelected(true);

                        if (getOnProductSelectListener() != null)
                            getOnProductSelectListener().onProductSelected((Product) product);
                    }
                    collapseAllViews();


                    // return the default status for all views (collapse all views)
                    notifyDataSetChanged();
                });
                dialogFragment.show(fragmentManager, "d");
            });
            packagVH.root.setOnClickListener(v -> {
                // Same selection toggle as the phone header, using the base holder's position.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (currentProduct.isSelected()) {
                    clearAllSelected();

                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onNoSelection();

                } else {
                    // clear past selected item
                    clearAllSelected();

                    // select current item.
                    selectPromotionItem(holder.getAdapterPosition());

                    if (getOnProductSelectListener() != null)
                        getOnProductSelectListener().onProductSelected(currentProduct);
                }
                collapseAllViews();


                // return the default status for all views (collapse all views)
                notifyDataSetChanged();

            });
        }
    }

    /**
     * This method respond on collapse or expanded view.
     */

    private void collapseAllViews() {

        for (int i = 0; i < promotionItems.size(); i++) {
            promotionItems.get(i).setExpanded(false);
        }

    }

    private void collapseView(int position) {
        promotionItems.get(position).setExpanded(false);
    }

    /**
     * Clears all flags before setting the target, which keeps at most one product expanded.
     */
    private void expandingView(int position) {
        for (int i = 0; i < promotionItems.size(); i++) {
            promotionItems.get(i).setExpanded(false);
        }
        promotionItems.get(position).setExpanded(true);
    }

    /**
     * This method respond on select or deselect item.
     */

    private void selectPromotionItem(int position) {
        promotionItems.get(position).setSelected(true);
    }

    /**
     * Only flags are reset; callers must notify the adapter themselves for the change to appear.
     */
    public void clearAllSelected() {
        for (int i = 0; i < promotionItems.size(); i++) {
            promotionItems.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty so RecyclerView does not bind rows.
        return promotionItems != null ? promotionItems.size() : 0;
    }

    public OnProductSelectListener getOnProductSelectListener() {
        return onProductSelectListener;
    }

    public void setOnProductSelectListener(OnProductSelectListener onProductSelectListener) {
        this.onProductSelectListener = onProductSelectListener;
    }

    /**
     * Matches by product ID, so an equal but separate Product instance works. Only the first match
     * is marked, other selections are not cleared, and nothing is redrawn when no ID matches.
     */
    public void setCurrentSelected(Product product) {
        for (int i = 0; i < promotionItems.size(); i++) {
            if (product.getProductID().equals(promotionItems.get(i).getProductID())) {
                promotionItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
