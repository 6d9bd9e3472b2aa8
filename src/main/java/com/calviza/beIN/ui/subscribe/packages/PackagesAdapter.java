/*
 * Shows a list of Product packages in a RecyclerView, keeping at most one package selected and at
 * most one expanded through click handlers. onCreateViewHolder picks a phone or tablet row holder
 * once per adapter from isForTablet, and onBindViewHolder branches on that holder type to wire its
 * clicks. Each click changes the selected or expanded flags directly on the Product objects in the
 * shared list, reports the result to the optional OnProductSelectListener, then calls
 * notifyDataSetChanged so every visible row rebinds from the new flags.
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
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;

import java.util.ArrayList;

public class PackagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    // region ---------------------------------------------------------------- Members Fields
    private OnProductSelectListener onProductSelectListener;
    /**
     * The constructor replaces this empty list, and a caller may still pass null, which is why
     * getItemCount checks for it.
     */
    private ArrayList<Product> packagesItems = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Fixed at construction, so every row in one adapter uses the same holder type.
     */
    private final boolean isForTablet;
    // endregion ------------------------------------------------------------ Members Fields


    // region ---------------------------------------------------------------- Constructors
    public PackagesAdapter(FragmentManager fragmentManager, ArrayList<Product> packagesItems, boolean isForTablet) {
        // The caller's list is kept by reference, so the flag changes made here show on the
        // caller's Product objects.
        this.packagesItems = packagesItems;
        this.fragmentManager = fragmentManager;
        this.isForTablet = isForTablet;
    }
    // endregion ------------------------------------------------------------ Constructors


    // region ---------------------------------------------------------------- Getters & Setters
    public ArrayList<Product> getPackagesItems() {
        return packagesItems;
    }

    public void setPackagesItems(ArrayList<Product> packagesItems) {
        this.packagesItems = packagesItems;
        // Rebinds every row, because the new list may differ in both size and content.
        notifyDataSetChanged();
    }
    // endregion ------------------------------------------------------------ Getters & Setters


    // region ---------------------------------------------------------------- Overridden Methods
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @NonNull
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
        // Both holder types inflate the same vh_packages layout, and onBindViewHolder tells them
        // apart only with instanceof.
        return isForTablet ? new PackageViewHolderLand(v) : new PackageViewHolder(v);

    }

    // region ---------------------------------------------------------------- Public Methods
    public void setCurrentSelected(Product product) {
        // Matches by productID rather than by object identity and stops at the first match; other
        // items keep their flags, and nothing is notified when no ID matches.
        for (int i = 0; i < packagesItems.size(); i++) {
            if (product.getProductID().equals(packagesItems.get(i).getProductID())) {
                packagesItems.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }
    // endregion ------------------------------------------------------------ Public Methods

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The listeners below close over this product, which stays current because every click
        // ends in notifyDataSetChanged and the row is rebound.
        Product product = packagesItems.get(position);
        if (viewHolder instanceof PackageViewHolder) {
            PackageViewHolder packageViewHolder = (PackageViewHolder) viewHolder;
            packageViewHolder.initData(product);
            packageViewHolder.selectBtn.setOnClickListener(v -> {
                // The holder may have been removed or be waiting for layout; its position would
                // then be NO_POSITION and unusable as a list index.
                if (packageViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Tapping the selected package clears every selection and reports onNoSelection.
                // Tapping another one clears all and selects this one. For example, with A
                // selected, tapping B sets A false and B true and reports B.
                if (product.isSelected()) {
                    clearAllSelected();
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onNoSelection();
                    }
                } else {
                    clearAllSelected();
                    selectPackageItem(packageViewHolder.getAdapterPosition());
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onProductSelected(product);
                    }
                }
                // Any change of selection also closes an open details row.
                collapseAllViews();
                notifyDataSetChanged();
            });

            packageViewHolder.toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (packageViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Only the expanded flag changes here; selection and the listener are
                    // untouched.
                    if (packagesItems.get(packageViewHolder.getAdapterPosition()).isExpanded()) {
                        collapseView(packageViewHolder.getAdapterPosition());
                    } else {
                        expandingView(packageViewHolder.getAdapterPosition());
                    }
                    notifyDataSetChanged();
                }
            });


            // The header behaves exactly like the select button, so both enter the same selection
            // toggle.
            packageViewHolder.headerContainer.setOnClickListener(v -> {
                if (packageViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (product.isSelected()) {
                    clearAllSelected();
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onNoSelection();
                    }
                } else {
                    clearAllSelected();
                    selectPackageItem(packageViewHolder.getAdapterPosition());
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onProductSelected(product);
                    }
                }
                collapseAllViews();
                notifyDataSetChanged();
            });

            // Both branches set visibility because recycled holders keep the state from their
            // previous product.
            if (product.getChannelsIcon() != null && !product.getChannelsIcon().isEmpty()) {
                packageViewHolder.channels.setVisibility(View.VISIBLE);
                packageViewHolder.channels.setOnClickListener(v -> ChannelsDialog.newInstance(product.getChannelsIcon()).show(fragmentManager, "d"));
            } else {
                packageViewHolder.channels.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof PackageViewHolderLand) {
            PackageViewHolderLand viewHolderLand = (PackageViewHolderLand) viewHolder;
            // The tablet row is filled from a GeneralItem holding copies of the display fields, so
            // the row does not keep the Product itself.
            GeneralItem generalItem = new GeneralItem();
            generalItem.setUnit(product.getUnit());
            generalItem.setDisplayName(product.getDisplayName());
            generalItem.setDescription(product.getDescription());
            generalItem.setPrice(product.getPrice());
            generalItem.setSelected(product.isSelected());
            viewHolderLand.initData(generalItem, false);
            viewHolderLand.more.setOnClickListener(v -> {
                PackageDetailsDialogFragment packageDetailsDialogFragment = PackageDetailsDialogFragment.newInstance(product, false);
                // The dialog hands back the item it shows, and its own selected flag decides
                // whether this is a deselect or a select. The cast requires the item to be a
                // Product.
                packageDetailsDialogFragment.setOnSelectItemListener(item -> {
                    if (item.isSelected()) {
                        clearAllSelected();
                        if (getOnProductSelectListener() != null) {
                            getOnProductSelectListener().onNoSelection();
                        }
                    } else {
                        clearAllSelected();
                        // Set after clearAllSelected, because that call would otherwise reset the
                        // flag again.
                        item.setSelected(true);
                        if (getOnProductSelectListener() != null) {
                            getOnProductSelectListener().onProductSelected((Product) item);
                        }
                    }
                    collapseAllViews();
                    notifyDataSetChanged();

                });
                packageDetailsDialogFragment.show(fragmentManager, "d");
            });
            // Tapping anywhere on a tablet row runs the same selection toggle as the phone row's
            // select button.
            viewHolderLand.root.setOnClickListener(v -> {
                if (viewHolderLand.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (product.isSelected()) {
                    clearAllSelected();
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onNoSelection();
                    }
                } else {
                    clearAllSelected();
                    selectPackageItem(viewHolderLand.getAdapterPosition());
                    if (getOnProductSelectListener() != null) {
                        getOnProductSelectListener().onProductSelected(product);
                    }
                }
                collapseAllViews();
                notifyDataSetChanged();
            });
        }
    }
    // endregion ------------------------------------------------------------ Overridden Methods


    // region ---------------------------------------------------------------- Private Methods
    private void collapseAllViews() {
        // Only flags are reset; the caller must notify the adapter for rows to redraw.
        for (int i = 0; i < packagesItems.size(); i++) {
            packagesItems.get(i).setExpanded(false);
        }
    }

    private void collapseView(int position) {
        // Leaves the other rows alone, so after this call no row is expanded.
        packagesItems.get(position).setExpanded(false);
    }

    private void expandingView(int position) {
        // Collapsing every row first keeps at most one row expanded. For example, with row 2 open,
        // expanding row 4 closes row 2.
        for (int i = 0; i < packagesItems.size(); i++) {
            packagesItems.get(i).setExpanded(false);
        }
        packagesItems.get(position).setExpanded(true);
    }

    private void selectPackageItem(int position) {
        // Does not clear other rows, so each caller first runs clearAllSelected to keep a single
        // selection.
        packagesItems.get(position).setSelected(true);
    }

    /**
     * Public, so outside code can reset the selection, but it does not notify and the caller must
     * refresh the list.
     */
    public void clearAllSelected() {
        for (int i = 0; i < packagesItems.size(); i++) {
            packagesItems.get(i).setSelected(false);
        }
    }
    // endregion ------------------------------------------------------------ Private Methods


    // region ---------------------------------------------------------------- Overridden Methods
    @Override
    public int getItemCount() {
        // Returns 0 instead of failing when a null list was given to the constructor or setter.
        return packagesItems != null ? packagesItems.size() : 0;
    }
    // endregion ------------------------------------------------------------ Overridden Methods


    // region ---------------------------------------------------------------- Listeners
    public OnProductSelectListener getOnProductSelectListener() {
        return onProductSelectListener;
    }

    /**
     * May stay null; every call site checks before notifying.
     */
    public void setOnProductSelectListener(OnProductSelectListener onProductSelectListener) {
        this.onProductSelectListener = onProductSelectListener;
    }
    // endregion ------------------------------------------------------------ Listeners
}
