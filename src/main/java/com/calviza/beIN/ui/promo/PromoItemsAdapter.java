/*
 * Lists the promo items returned for a code and lets the user pick one, reporting the pick or its
 * removal to an OnPromoSelectListener. On a landscape tablet every row is a PackageViewHolderLand;
 * otherwise a row whose package product is marked promo uses PromotionPackageViewHolder and any
 * other uses PackageViewHolder. Click handlers change selected and expanded flags on the shared
 * PromoCodeData, package and add-on objects in place and then redraw the whole list, so those
 * flags, not the views, hold the state. Each new pick first clears all earlier ones and collapses
 * every row, and expanding a row closes the others.
 */
package com.calviza.beIN.ui.promo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolder;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;
import com.calviza.beIN.ui.subscribe.packages.PromotionPackageViewHolder;

import java.util.ArrayList;

public class PromoItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; the adapter writes selected and expanded flags into these items, so the
     * caller's objects carry them too.
     */
    private ArrayList<PromoCodeData> promoCodeData = new ArrayList<>();
    private final boolean landscapeTablet;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private int PromotionItem = 100;
    private int PackageOrEventItem = 200;
    private FragmentManager fragmentManager;

    /**
     * May be null; every callback site checks before calling it.
     */
    private OnPromoSelectListener onPromoSelectListener;

    public PromoItemsAdapter(FragmentManager fragmentManager, ArrayList<PromoCodeData> promoCodeData, boolean landscapeTablet) {
        this.promoCodeData = promoCodeData;
        this.landscapeTablet = landscapeTablet;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<PromoCodeData> getPromoCodeData() {
        return promoCodeData;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setPromoCodeData(ArrayList<PromoCodeData> promoCodeData) {
        this.promoCodeData = promoCodeData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any failure reading the flag, such as an item with no package product, is rethrown
        // unchecked, so every item must carry a package product even when its row shows an add-on.
        boolean isPromo = false;
        try {
            isPromo = promoCodeData.get(position).getPackageProduct().getIsPromo();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return isPromo ? PromotionItem : PackageOrEventItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Landscape tablets ignore viewType and use one layout for all rows.
        if (landscapeTablet) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(view);
        } else {
            if (viewType == PackageOrEventItem) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
                return new PackageViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_promotion, parent, false);
                return new PromotionPackageViewHolder(view);
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by the holder's class, which onCreateViewHolder chose from the orientation
        // and view type.
        PromoCodeData data = promoCodeData.get(position);

        if (holder instanceof PromotionPackageViewHolder) {
            PromotionPackageViewHolder viewHolder = (PromotionPackageViewHolder) holder;
            initData(viewHolder, data);
        } else if (holder instanceof PackageViewHolder) {
            PackageViewHolder viewHolder = (PackageViewHolder) holder;
            initPackageData(viewHolder, data);
        } else if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand viewHolder = (PackageViewHolderLand) holder;

            Product product;
            // Falls back to the add-on when there is no package or its price is null; unlike
            // initData, the text "null" counts as a price here.
            if (data.getPackageProduct() == null || data.getPackageProduct().getPrice() == null) {
                product = data.getAddonItem();
            } else {
                product = data.getPackageProduct();
            }
            viewHolder.initData(product, product.getIsPromo());

            // The details dialog reports back an item; choosing it toggles that item's own flag,
            // not the row's PromoCodeData flag, while the listener still receives this row's data.
            viewHolder.more.setOnClickListener(v -> {
                PackageDetailsDialogFragment packageDialog = PackageDetailsDialogFragment.newInstance(product, false);
                packageDialog.setOnSelectItemListener(item -> {
                    // Tapping an already selected item clears every pick and reports none;
                    // otherwise all are cleared first so only this item ends up selected.
                    if (item.isSelected()) {
                        clearAllSelected();

                        if (getOnPromoSelectListener() != null)
                            getOnPromoSelectListener().onNoSelection();
                    } else {
                        clearAllSelected();

                        item.setSelected(true);

                        if (getOnPromoSelectListener() != null)
                            getOnPromoSelectListener().onPromoItemSelected(data);
                    }
                    collapseAllViews();
                    notifyDataSetChanged();

                });
                packageDialog.show(fragmentManager, "d");
            });

            // Row tap toggles the shown product's own selected flag; PromoCodeData.selected stays
            // false on this path, since clearAllSelected resets it and only the product is set
            // again.
            viewHolder.root.setOnClickListener(v -> {
                if (product.isSelected()) {
                    clearAllSelected();

                    if (getOnPromoSelectListener() != null)
                        getOnPromoSelectListener().onNoSelection();
                } else {
                    clearAllSelected();

                    product.setSelected(true);

                    if (getOnPromoSelectListener() != null)
                        getOnPromoSelectListener().onPromoItemSelected(data);
                }
                // Redrawing every row is what makes the cleared flags of other rows visible.
                collapseAllViews();
                notifyDataSetChanged();
            });
        }


    }

    private void initPackageData(PackageViewHolder viewHolder, PromoCodeData data) {
        // This row type always shows the package product, never the add-on.
        Product product = data.getPackageProduct();

        viewHolder.initData(product);

        viewHolder.selectBtn.setOnClickListener(v -> {
            // A tap on a holder that is being removed or not yet laid out has no position and is
            // ignored.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Selection here is tracked on the PromoCodeData: a second tap on the selected row
            // clears all and reports no selection, while a tap on another row clears all, then
            // marks this row and its package or add-on.
            if (data.isSelected()) {
                clearAllSelected();

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                // The position is read at click time because it can change after binding.
                selectPackageItem(viewHolder.getAdapterPosition());

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onPromoItemSelected(data);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        viewHolder.toggleBtn.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Collapsing touches only this row; expanding first closes every row, so one stays
            // open.
            if (data.isExpanded()) {
                collapseView(viewHolder.getAdapterPosition());
            } else {
                expandingView(viewHolder.getAdapterPosition());
            }
            notifyDataSetChanged();
        });

        // The header behaves exactly like the select button.
        viewHolder.headerContainer.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (data.isSelected()) {
                clearAllSelected();

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onNoSelection();
            } else {
                clearAllSelected();

                selectPackageItem(viewHolder.getAdapterPosition());

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onPromoItemSelected(data);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        // The channels button is shown, and opens a dialog of the icons, only when the product has
        // any.
        if (product.getChannelsIcon() != null && !product.getChannelsIcon().isEmpty()) {
            viewHolder.channels.setVisibility(View.VISIBLE);
            viewHolder.channels.setOnClickListener(
                    v -> {
                        ChannelsDialog channelsDialog = ChannelsDialog.newInstance(product.getChannelsIcon());
                        channelsDialog.show(fragmentManager, "d");
                    }
            );
        } else {
            viewHolder.channels.setVisibility(View.GONE);
        }


    }

    private void initData(PromotionPackageViewHolder viewHolder, PromoCodeData data) {
        Product product = data.getPackageProduct();

        // Here the literal text "null" also counts as no price. The state helpers below then flag
        // the add-on as well, since this row shows it.
        if (product != null && product.getPrice() != null && !product.getPrice().equals("null")) {  //package
            viewHolder.iniData(product, fragmentManager);
        } else {
            product = data.getAddonItem();  //addon
            viewHolder.iniData(product, fragmentManager);
        }

        // Same select toggle as in initPackageData, on this row's PromoCodeData.
        viewHolder.selectBtn.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (data.isSelected()) {
                clearAllSelected();

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onNoSelection();
            } else {
                clearAllSelected();
                selectPackageItem(viewHolder.getAdapterPosition());

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onPromoItemSelected(data);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        viewHolder.toggleBtn.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (data.isExpanded()) {
                collapseView(viewHolder.getAdapterPosition());
            } else {
                expandingView(viewHolder.getAdapterPosition());
            }
            notifyDataSetChanged();
        });

        viewHolder.headerContainer.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (data.isSelected()) {
                clearAllSelected();

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onNoSelection();
            } else {
                clearAllSelected();

                selectPackageItem(viewHolder.getAdapterPosition());

                if (getOnPromoSelectListener() != null)
                    getOnPromoSelectListener().onPromoItemSelected(data);
            }
            collapseAllViews();
            notifyDataSetChanged();
        });

        // product is here the package or the add-on chosen above.
        if (product.getChannelsIcon() != null && !product.getChannelsIcon().isEmpty()) {
            viewHolder.channels.setVisibility(View.VISIBLE);


            // A separate local is needed because product is reassigned above and a lambda can
            // capture only effectively final locals.
            Product finalProduct1 = product;
            viewHolder.channels.setOnClickListener(
                    v -> {
                        ChannelsDialog channelsDialog = ChannelsDialog.newInstance(finalProduct1.getChannelsIcon());
                        channelsDialog.show(fragmentManager, "d");
                    }
            );
        } else {
            viewHolder.channels.setVisibility(View.GONE);
        }


    }

    /**
     * Every state helper picks its targets by price: a non-null price, even "null", marks the
     * package, and a null price, the text "null" or a missing package marks the add-on. Example:
     * price "9.99" touches only the package, price null only the add-on, and price "null" both.
     */
    private void collapseAllViews() {
        // Clears expanded on the row data and on its package or add-on, so the next bind shows
        // every row closed.
        for (int i = 0; i < promoCodeData.size(); i++) {
            promoCodeData.get(i).setExpanded(false);
            Product packageProduct = promoCodeData.get(i).getPackageProduct();
            if (packageProduct != null && packageProduct.getPrice() != null) {   //if package
                packageProduct.setExpanded(false);
            }
            if (packageProduct == null || packageProduct.getPrice() == null || packageProduct.getPrice().equals("null")) {     //if addon
                if (promoCodeData.get(i).getAddonItem() != null)
                    promoCodeData.get(i).getAddonItem().setExpanded(false);
            }
        }
    }

    /**
     * Closes only the given row; other rows keep their state.
     */
    private void collapseView(int position) {
        PromoCodeData promoCodeData = this.promoCodeData.get(position);
        promoCodeData.setExpanded(false);
        Product packageProduct = promoCodeData.getPackageProduct();
        if (packageProduct != null && packageProduct.getPrice() != null) {   //if package
            packageProduct.setExpanded(false);
        }
        if (packageProduct == null || packageProduct.getPrice() == null || packageProduct.getPrice().equals("null")) {     //if addon
            if (promoCodeData.getAddonItem() != null)
                promoCodeData.getAddonItem().setExpanded(false);
        }
    }

    private void expandingView(int position) {
        // Closes every row first, then opens the one at position, so only that row's flags are
        // left expanded.
        for (int i = 0; i < promoCodeData.size(); i++) {
            PromoCodeData promoCodeData = this.promoCodeData.get(i);
            promoCodeData.setExpanded(false);
            Product packageProduct = promoCodeData.getPackageProduct();
            if (packageProduct != null && packageProduct.getPrice() != null) {   //if package
                packageProduct.setExpanded(false);
            }
            if (packageProduct == null || packageProduct.getPrice() == null || packageProduct.getPrice().equals("null")) {     //if addon
                if (promoCodeData.getAddonItem() != null)
                    promoCodeData.getAddonItem().setExpanded(false);
            }
        }
        PromoCodeData promoCodeData = this.promoCodeData.get(position);
        promoCodeData.setExpanded(true);
        Product packageProduct = promoCodeData.getPackageProduct();
        if (packageProduct != null && packageProduct.getPrice() != null) {   //if package
            packageProduct.setExpanded(true);
        }
        if (packageProduct == null || packageProduct.getPrice() == null || packageProduct.getPrice().equals("null")) {     //if addon
            if (promoCodeData.getAddonItem() != null)
                promoCodeData.getAddonItem().setExpanded(true);
        }
    }

    /**
     * Only sets flags; callers run clearAllSelected first so that earlier picks are dropped.
     */
    private void selectPackageItem(int position) {
        promoCodeData.get(position).setSelected(true);
        Product packageProduct = promoCodeData.get(position).getPackageProduct();
        if (packageProduct != null && packageProduct.getPrice() != null) {   //if package
            packageProduct.setSelected(true);
        }
        if (packageProduct == null || packageProduct.getPrice() == null || packageProduct.getPrice().equals("null")) {     //if addon
            AddonItem addonItem = promoCodeData.get(position).getAddonItem();
            if (addonItem != null) {
                addonItem.setSelected(true);
            }
        }
    }

    /**
     * Resets selected on every row and on its package or add-on; it neither redraws nor calls the
     * listener, so a caller outside the adapter must call notifyDataSetChanged itself.
     */
    public void clearAllSelected() {
        for (int i = 0; i < promoCodeData.size(); i++) {
            promoCodeData.get(i).setSelected(false);
            Product packageProduct = promoCodeData.get(i).getPackageProduct();
            if (packageProduct != null && packageProduct.getPrice() != null) {   //if package
                packageProduct.setSelected(false);
            }
            if (packageProduct == null || packageProduct.getPrice() == null || packageProduct.getPrice().equals("null")) {     //if addon
                if (promoCodeData.get(i).getAddonItem() != null)
                    promoCodeData.get(i).getAddonItem().setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as no rows.
        return promoCodeData != null ? promoCodeData.size() : 0;
    }

    public OnPromoSelectListener getOnPromoSelectListener() {
        return onPromoSelectListener;
    }

    public void setOnPromoSelectListener(OnPromoSelectListener onPromoSelectListener) {
        this.onPromoSelectListener = onPromoSelectListener;
    }
}
