/*
 * Shows the sub choices of one filter as a single-select list with a check mark on the selected
 * item. A tap clears every flag in this list, sets the tapped one, redraws, and then calls the
 * optional OnSubFilterSelectListener. The SubFilterChoice objects are the ones held by the parent
 * FilterChoice, so FilterChoicesAdapter sees the result through its own getCurrentSelected.
 */
package com.calviza.beIN.ui.dialogs.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.dialogs.filter.beans.SubFilterChoice;

import java.util.ArrayList;

public class FilterSubChoicesAdapter extends RecyclerView.Adapter<FilterSubChoicesAdapter.MyViewHolder> {

    private ArrayList<SubFilterChoice> list = new ArrayList<>();
    private OnSubFilterSelectListener onSubFilterSelectListener;

    public FilterSubChoicesAdapter(ArrayList<SubFilterChoice> list) {
        this.list = list;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView title;
        private ImageView checkMark;


        private void findViews(View view) {
            root = (LinearLayout) view.findViewById(R.id.root);
            title = (TextView) view.findViewById(R.id.title);
            checkMark = (ImageView) view.findViewById(R.id.check_mark);

        }

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_sub_filter_choice, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        myViewHolder.root.getContext();
        final SubFilterChoice choice = list.get(i);
        myViewHolder.title.setText("" + choice.getTitle());

        // Both branches set visibility because a recycled holder keeps the check-mark state of its
        // previous row.
        if (choice.isSelected())
            myViewHolder.checkMark.setVisibility(View.VISIBLE);
        else
            myViewHolder.checkMark.setVisibility(View.GONE);


        // The handler captures the choice bound here, and each rebind installs a new handler for
        // the row's current item.
        myViewHolder.root.setOnClickListener((view) ->
        {
            // Clearing first keeps at most one sub choice selected in this list.
            clearAllSelected();
            choice.setSelected(true);
            notifyDataSetChanged();

            // The listener runs after the flags and redraw are updated, so getCurrentSelected
            // already returns this choice during the callback.
            if (getOnSubFilterSelectListener() != null)
                getOnSubFilterSelectListener().onSubFilterSelected(choice);
        });


    }


    public OnSubFilterSelectListener getOnSubFilterSelectListener() {
        return onSubFilterSelectListener;
    }

    public void setOnSubFilterSelectListener(OnSubFilterSelectListener onSubFilterSelectListener) {
        this.onSubFilterSelectListener = onSubFilterSelectListener;
    }

    /**
     * Called only from taps; clearAllSelected changes flags without notifying it.
     */
    public interface OnSubFilterSelectListener {
        public void onSubFilterSelected(SubFilterChoice choice);
    }

    /**
     * Returns the first selected sub choice in list order, or null when none is selected.
     */
    public SubFilterChoice getCurrentSelected() {
        for (int i = 0; i < list.size(); i++) {
            SubFilterChoice choice = list.get(i);
            if (choice.isSelected())
                return choice;
        }
        return null;
    }

    /**
     * Only resets flags; the check marks change only after the adapter is redrawn.
     */
    public void clearAllSelected() {
        for (int i = 0; i < list.size(); i++) {
            SubFilterChoice choice = list.get(i);
            choice.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

}
