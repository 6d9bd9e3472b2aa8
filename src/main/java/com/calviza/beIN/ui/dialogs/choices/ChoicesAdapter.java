/*
 * Shows a list of Choice objects in a RecyclerView as a single-select list, with a check mark on
 * the selected row. A tap clears every flag, sets the tapped row's flag and redraws all rows, so
 * at most one Choice is selected after any tap. State lives in the Choice objects of the list
 * given to the constructor, and getCurrentSelected reads it back.
 */
package com.calviza.beIN.ui.dialogs.choices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

import java.util.ArrayList;

public class ChoicesAdapter extends RecyclerView.Adapter<ChoicesAdapter.MyViewHolder> {

    /**
     * The constructor replaces this with the caller's list by reference, so flag changes made here
     * are visible to whoever holds that list.
     */
    private ArrayList<Choice> list = new ArrayList<>();

    public ChoicesAdapter(ArrayList<Choice> list) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_choice, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        myViewHolder.root.getContext();
        // Concatenating with "" turns a null title into the text "null" instead of passing null to
        // setText.
        myViewHolder.title.setText("" + list.get(i).getTitle());

        // Both branches set visibility because a recycled holder keeps the check-mark state of the
        // row it showed before.
        if (list.get(i).isSelected())
            myViewHolder.checkMark.setVisibility(View.VISIBLE);
        else
            myViewHolder.checkMark.setVisibility(View.GONE);


        myViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than taken from i, because rows may have
                // moved since binding; NO_POSITION means the holder is no longer tied to an item,
                // so the tap is ignored.
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                clearAllSelected();
                selectChoice(myViewHolder.getAdapterPosition());
                // A full refresh is needed because the previously selected row, which may be
                // anywhere in the list, must hide its check mark.
                notifyDataSetChanged();
            }
        });
    }


    private void selectChoice(int position) {
        clearAllSelected();
        list.get(position).setSelected(true);
    }

    /**
     * Returns the first selected Choice in list order, or null when none is selected.
     */
    public Choice getCurrentSelected() {
        for (int i = 0; i < list.size(); i++) {
            Choice choice = list.get(i);
            if (choice.isSelected())
                return choice;
        }
        return null;
    }

    private void clearAllSelected() {
        for (int i = 0; i < list.size(); i++) {
            Choice choice = list.get(i);
            choice.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

}
