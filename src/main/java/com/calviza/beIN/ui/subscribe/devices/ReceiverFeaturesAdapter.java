/*
 * Shows a list of text entries in a RecyclerView, one vh_receiver_features row per entry, with the
 * text in the row's title view. The constructor keeps its own filtered copy, getItemCount counts
 * that copy, and onBindViewHolder puts the entry at each position into the holder's view.
 */
package com.calviza.beIN.ui.subscribe.devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

import java.util.ArrayList;

public class ReceiverFeaturesAdapter extends RecyclerView.Adapter<ReceiverFeaturesAdapter.ChannelViewHolder> {

    private ArrayList<String> list;


    /**
     * Keeps, in order, only the entries that are not blank after trimming, in a new list, so later
     * changes to the caller's list do not show. Example: HD, two spaces, an empty string and " 4K
     * " leave two rows, shown as HD and 4K.
     */
    public ReceiverFeaturesAdapter(ArrayList<String> list) {
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i< list.size(); i++){
            if(!list.get(i).trim().isEmpty()){
                newList.add(list.get(i));
            }
        }
        this.list = newList;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_receiver_features,parent,false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        // Trimming at display removes surrounding spaces from each shown entry; entries of only
        // spaces are already left out by the filter above.
        holder.title.setText(""+list.get(position).trim());
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }


    /**
     * Holds the row's title view, looked up once when the holder is created.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView title;

        private void initView(View itemView) {
            title = (AppCompatTextView) itemView.findViewById(R.id.title);
        }

        public ChannelViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }
    }
}
