/*
 * Shows a two-level filter list: each FilterChoice row has a title and a nested RecyclerView of
 * its SubFilterChoice items, visible only while that row is selected. Tapping a row clears all
 * selections at both levels and toggles that row as the only open one, and the nested
 * FilterSubChoicesAdapter handles picking a sub choice. getCurrentSelected reports a parent only
 * once one of its sub choices is picked. All state lives in the flags of the bean objects, which
 * the dialog reads back through this adapter.
 */
package com.calviza.beIN.ui.dialogs.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.SubFilterChoice;

import java.util.ArrayList;

public class FilterChoicesAdapter extends RecyclerView.Adapter<FilterChoicesAdapter.MyViewHolder> {

    private ArrayList<FilterChoice> list = new ArrayList<>();

    public FilterChoicesAdapter(ArrayList<FilterChoice> list) {
        this.list = list;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView title;
        private RecyclerView subFilterRecyclerView;
        private ImageView checkMark;


        private void findViews(View view) {
            root = (LinearLayout) view.findViewById(R.id.root);
            title = (TextView) view.findViewById(R.id.title);
            subFilterRecyclerView = (RecyclerView) view.findViewById(R.id.sub_filter_recyclerView);
            checkMark = (ImageView) view.findViewById(R.id.check_mark);

        }

        public MyViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_filter_choice, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        final Context context = holder.root.getContext();
        final FilterChoice choice = list.get(i);
        holder.title.setText("" + choice.getTitle());

        // The parent-level check mark is always hidden; at this level selection shows only as the
        // expanded nested list.
        holder.checkMark.setVisibility(View.GONE);

        // A new layout manager and sub adapter are built on every bind so that a recycled holder's
        // nested list shows this row's sub choices rather than the previous row's.
        RecyclerView.LayoutManager subLayoutManager = new LinearLayoutManager(context);
        holder.subFilterRecyclerView.setLayoutManager(subLayoutManager);
        final FilterSubChoicesAdapter adapter = new FilterSubChoicesAdapter(choice.getSubChoices());
        holder.subFilterRecyclerView.setAdapter(adapter);

        // Visibility follows the selected flag so a recycled holder does not keep another row's
        // expanded state.
        if (choice.isSelected()) {
            holder.subFilterRecyclerView.setVisibility(View.VISIBLE);
        } else {
            holder.subFilterRecyclerView.setVisibility(View.GONE);
        }

        holder.root.setOnClickListener((view) -> {
            // Tapping the open row collapses it and leaves nothing selected; tapping any other row
            // clears everything and opens it. Example: with row 0 open, tapping row 2 clears row 0
            // and its sub choices, sets row 2, and the refresh collapses row 0.
            if (choice.isSelected()) {
                clearAllSelected();
                holder.subFilterRecyclerView.setVisibility(View.GONE);
            } else
            {
                clearAllSelected();
                choice.setSelected(true);
                holder.subFilterRecyclerView.setVisibility(View.VISIBLE);
            }

            adapter.clearAllSelected();
            // Rebinding every row is what hides the nested lists of rows whose flags were cleared.
            notifyDataSetChanged();

        });
    }


    /**
     * Returns the first selected parent that also has a selected sub choice. An open parent with
     * no sub choice picked counts as no selection, so the result is null.
     */
    public FilterChoice getCurrentSelected() {
        for (int i = 0; i < list.size(); i++) {
            FilterChoice choice = list.get(i);
            if (choice.isSelected()) {
                ArrayList<SubFilterChoice> subChoices = choice.getSubChoices();
                for (int j = 0; j < subChoices.size(); j++)
                {
                    SubFilterChoice subFilterChoice = subChoices.get(j);
                    if (subFilterChoice.isSelected())
                        return choice;
                }

            }
        }
        return null;
    }

    /**
     * Clears the flag of every parent and of every sub choice under it, without redrawing; the
     * dialog's reset uses it to wipe the whole tree.
     */
    public void clearAllSelected() {
        for (int i = 0; i < list.size(); i++) {
            FilterChoice choice = list.get(i);
            choice.setSelected(false);
            ArrayList<SubFilterChoice> subChoices = choice.getSubChoices();
            for (int j = 0; j < subChoices.size(); j++)
            {
                SubFilterChoice subFilterChoice = subChoices.get(j);
                subFilterChoice.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

}
