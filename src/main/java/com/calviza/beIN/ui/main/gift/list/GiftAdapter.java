/*
 * Shows a list of gifts in a RecyclerView and keeps at most one of them selected and, on phones,
 * at most one expanded. The selection and expansion state is stored as flags on the Gift objects
 * themselves. onCreateViewHolder picks one row layout for the whole list from isForTablet, and
 * onBindViewHolder wires that row's clicks. Each click changes the flags through clearAllSelected,
 * selectPackageItem, collapseAllViews or expandingView, then redraws every row with
 * notifyDataSetChanged. Selection changes go to the OnGiftSelectListener, and the details and
 * channels dialogs open on the FragmentManager passed in.
 */
package com.calviza.beIN.ui.main.gift.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.ui.subscribe.channels.ChannelsDialog;
import com.calviza.beIN.ui.subscribe.packages.GeneralItem;
import com.calviza.beIN.ui.subscribe.packages.PackageDetailsDialogFragment;
import com.calviza.beIN.ui.subscribe.packages.PackageViewHolderLand;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May hold null when the caller passes a null list. getItemCount then reports 0 rows and
     * clearAllSelected does nothing, but setCurrentSelected needs a non-null list.
     */
    private ArrayList<Gift> gifts = new ArrayList<>();

    /**
     * Fixed at construction. It alone chooses the layout and holder type for every row, so
     * viewType plays no part.
     */
    private final boolean isForTablet;
    private FragmentManager fragmentManager;
    private OnGiftSelectListener onGiftSelectListener;

    /**
     * The list is stored as passed, so the adapter and the caller work on the same Gift objects
     * and see each other's flag changes.
     */
    public GiftAdapter(FragmentManager fragmentManager, ArrayList<Gift> gifts, boolean isForTablet) {
        this.isForTablet = isForTablet;
        this.gifts = gifts;
        this.fragmentManager = fragmentManager;
    }

    public ArrayList<Gift> getGifts() {
        return gifts;
    }

    /**
     * Replaces the list and redraws all rows. Whatever selection and expansion flags the new Gift
     * objects already carry are shown as they are.
     */
    public void setGifts(ArrayList<Gift> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tablets reuse the package row layout with PackageViewHolderLand. Phones get the gift
        // row, with its toggle, select and channels views.
        if (isForTablet) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_packages, parent, false);
            return new PackageViewHolderLand(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_gift, parent, false);
            return new GiftViewHolder(view);
        }

    }

    /**
     * Opens the details dialog for one gift. Picking in the dialog runs the same toggle as a row
     * click, but it sets the flag on the returned item, cast back to Gift, instead of looking up a
     * position.
     */
    private void showDetailsDialog(Gift gift) {
        PackageDetailsDialogFragment packageDetailsDialogFragment = PackageDetailsDialogFragment.newInstance(gift, false);
        packageDetailsDialogFragment.setOnSelectItemListener(new PackageDetailsDialogFragment.OnSelectItemListener() {
            @Override
            public void onSelectPackageItem(GeneralItem item) {
                // Picking an item that is already selected clears everything and leaves no
                // selection. Picking any other item clears the rest first, so at most one stays
                // selected.
                if (item.isSelected()) {
                    clearAllSelected();
                    if (getOnGiftSelectListener() != null) {
                        getOnGiftSelectListener().onNoSelection();
                    }
                } else {
                    clearAllSelected();
                    item.setSelected(true);
                    if (getOnGiftSelectListener() != null) {
                        getOnGiftSelectListener().onGiftSelected((Gift) item);
                    }
                }
                // Every selection change also collapses all rows and then redraws the whole list.
                collapseAllViews();
                notifyDataSetChanged();
            }
        });
        packageDetailsDialogFragment.show(fragmentManager, "d");
    }


    /**
     * Marks the first gift whose product ID equals the argument's as selected and redraws. Other
     * gifts keep their flags, and without a match nothing changes. The argument must be non-null.
     */
    public void setCurrentSelected(Gift currentSelectedGift) {
        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);
            if (currentSelectedGift.getProductID().equals(gift.getProductID())) {
                gifts.get(i).setSelected(true);
                notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listeners below capture this Gift, while positions are read from the holder
        // when the click happens.
        Gift gift = gifts.get(position);
        if (holder instanceof PackageViewHolderLand) {
            PackageViewHolderLand packageViewHolderLand = (PackageViewHolderLand) holder;
            packageViewHolderLand.root.getContext();


            packageViewHolderLand.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailsDialog(gift);
                }
            });
            packageViewHolderLand.initData(gift, false);
            packageViewHolderLand.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or is not yet laid out, so the
                    // click is ignored.
                    if (packageViewHolderLand.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    if (gift.isSelected()) {
                        clearAllSelected();
                        if (getOnGiftSelectListener() != null) {
                            getOnGiftSelectListener().onNoSelection();
                        }
                    } else {
                        clearAllSelected();
                        // The selected flag is set through the current adapter position, not
                        // through the captured gift.
                        selectPackageItem(packageViewHolderLand.getAdapterPosition());
                        if (getOnGiftSelectListener() != null) {
                            getOnGiftSelectListener().onGiftSelected(gift);
                        }
                    }
                    collapseAllViews();
                    notifyDataSetChanged();
                }
            });

        } else {
            GiftViewHolder giftViewHolder = (GiftViewHolder) holder;

            giftViewHolder.initData(gift);

            giftViewHolder.selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (gift.isSelected()) {
                        clearAllSelected();
                        if (getOnGiftSelectListener() != null) {
                            getOnGiftSelectListener().onNoSelection();
                        }
                    } else {
                        clearAllSelected();
                        selectPackageItem(giftViewHolder.getAdapterPosition());
                        if (getOnGiftSelectListener() != null) {
                            getOnGiftSelectListener().onGiftSelected(gift);
                        }
                    }
                    collapseAllViews();
                    notifyDataSetChanged();
                }
            });

            giftViewHolder.toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Expanding one row first collapses all the others, so only one row is open at
                    // a time. Tapping the open row just closes it, and selection is untouched.
                    if (gifts.get(giftViewHolder.getAdapterPosition()).isExpanded()) {
                        collapseView(giftViewHolder.getAdapterPosition());
                    } else {
                        expandingView(giftViewHolder.getAdapterPosition());
                    }
                    notifyDataSetChanged();
                }
            });

            // Tapping the header toggles selection exactly like the select button.
            giftViewHolder.headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    if (gift.isSelected()) {
                        clearAllSelected();
                        if (getOnGiftSelectListener() != null) {
                            getOnGiftSelectListener().onNoSelection();
                        }
                    } else {
                        clearAllSelected();
                        selectPackageItem(giftViewHolder.getAdapterPosition());
                        if (getOnGiftSelectListener() != null) {
                            getOnGiftSelectListener().onGiftSelected(gift);
                        }
                    }
                    collapseAllViews();
                    notifyDataSetChanged();

                }
            });
            // The channels link shows only for a non-null, non-empty icon value. Otherwise it is
            // hidden, because a recycled row may still show it from an earlier gift.
            if (gift.getChannelsIcon() != null && !gift.getChannelsIcon().isEmpty()) {
                giftViewHolder.channels.setVisibility(View.VISIBLE);
                giftViewHolder.channels.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelsDialog channelsDialog = ChannelsDialog.newInstance(gift.getChannelsIcon());
                        channelsDialog.show(fragmentManager, "d");
                    }
                });
            } else {
                giftViewHolder.channels.setVisibility(View.GONE);
            }
        }
    }


    private void collapseAllViews() {
        for (int i = 0; i < gifts.size(); i++) {
            gifts.get(i).setExpanded(false);
        }
    }

    private void collapseView(int position) {
        gifts.get(position).setExpanded(false);
    }

    /**
     * Clears every expanded flag before setting one. For example, if row 1 is open and row 3 is
     * tapped, row 1 closes and row 3 opens.
     */
    private void expandingView(int position) {
        for (int i = 0; i < gifts.size(); i++) {
            gifts.get(i).setExpanded(false);
        }
        gifts.get(position).setExpanded(true);

    }


    private void selectPackageItem(int position) {
        gifts.get(position).setSelected(true);
    }

    /**
     * Public so the fragment can reset the flags when it opens. It only clears flags: it neither
     * redraws nor notifies the listener.
     */
    public void clearAllSelected() {
        if (gifts != null) {
            for (int i = 0; i < gifts.size(); i++) {
                gifts.get(i).setSelected(false);
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, which is the case while the fragment has not yet loaded any
        // gifts.
        return gifts != null ? gifts.size() : 0;
    }

    public OnGiftSelectListener getOnGiftSelectListener() {
        return onGiftSelectListener;
    }

    public void setOnGiftSelectListener(OnGiftSelectListener onGiftSelectListener) {
        this.onGiftSelectListener = onGiftSelectListener;
    }

    /**
     * Implemented by the host to learn the new single selection or that none remains. A null
     * listener is allowed and is simply skipped.
     */
    public interface OnGiftSelectListener {
        void onGiftSelected(Gift currentSelectedGift);

        void onNoSelection();
    }
}
