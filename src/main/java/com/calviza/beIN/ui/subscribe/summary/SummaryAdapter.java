/*
 * Lists summary rows, one SummaryViewHolder per SummaryItem. Each bind passes the item, the
 * fragment manager and the edit flag to the holder. It also wires the row's select button
 * container to forward the item's GeneralItem to the registered OnEditBtnClickListener.
 */
package com.calviza.beIN.ui.subscribe.summary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

import java.util.ArrayList;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SummaryItem> items = new ArrayList<>();
    private final boolean isForTablet;
    private final boolean desableEdit;
    private OnEditBtnClickListener onEditBtnClickListener;
    private FragmentManager fragmentManager;

    /**
     * The list is kept by reference, so later changes made by the caller show up on the next bind.
     */
    public SummaryAdapter(FragmentManager fragmentManager, ArrayList<SummaryItem> items, boolean isForTablet, boolean desableEdit) {
        this.items = items;
        this.isForTablet = isForTablet;
        this.desableEdit = desableEdit;
        this.fragmentManager = fragmentManager;
    }

    public OnEditBtnClickListener getOnEditBtnClickListener() {
        return onEditBtnClickListener;
    }

    public void setOnEditBtnClickListener(OnEditBtnClickListener onEditBtnClickListener) {
        this.onEditBtnClickListener = onEditBtnClickListener;
    }

    public ArrayList<SummaryItem> getItems() {
        return items;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(ArrayList<SummaryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_summary_item, viewGroup, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final SummaryItem summaryItem = items.get(i);
        if (viewHolder instanceof SummaryViewHolder) {
            SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;

            // Every bind forces the card container to MATCH_PARENT height, including rows reused
            // from other positions.
            summaryViewHolder.viewHolderLand.mainContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            summaryViewHolder.initData(summaryItem, fragmentManager, desableEdit);

            // The listener is set again on every bind so it captures this position's item. The
            // edit listener is looked up at click time, so one registered after binding still
            // receives clicks.
            summaryViewHolder.viewHolderLand.selectBtnContainer.setOnClickListener(v -> {
                if (getOnEditBtnClickListener() != null) {
                    getOnEditBtnClickListener().onEditBtnClicked(summaryItem.getGeneralItem());
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return items != null ? items.size() : 0;
    }


}
