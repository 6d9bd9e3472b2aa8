/*
 * Lists channel slots as rows of a date and its times for one channel entry. The text colour
 * depends on whether that entry is selected and on the screen: white for a selected entry outside
 * landscape tablets, dark grey otherwise.
 */
package com.calviza.beIN.ui.main.box_office;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.ChannelSlots;

import java.util.ArrayList;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.MyViewHolder> {

    private final ArrayList<ChannelSlots> channelSlots;
    private boolean isSelected;

    /**
     * Reads the isLandscape boolean resource, so the result follows the resource variant the
     * device configuration selects.
     */
    public boolean isLandscapeTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isLandscape);
    }

    public KeyValueAdapter(boolean isSelected, ArrayList<ChannelSlots> channelSlots) {
        this.channelSlots = channelSlots;
        this.isSelected = isSelected;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_key_value, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // White text only when selected and not on a landscape tablet; both branches set the
        // colour on every bind, so a recycled row never keeps a colour from its previous item.
        if (isSelected && !isLandscapeTablet(holder.title.getContext())) {
            holder.title.setTextColor(Color.WHITE);
            holder.content.setTextColor(Color.WHITE);
        } else {
            holder.title.setTextColor(Color.parseColor("#2b2932"));
            holder.content.setTextColor(Color.parseColor("#2b2932"));
        }

        // Concatenating with an empty string turns whatever type the slot date and times have into
        // text for setText.
        holder.title.setText("" + channelSlots.get(position).getSlotDate());
        holder.content.setText("" + channelSlots.get(position).getSlotTimes());
    }

    @Override
    public int getItemCount() {
        // A null slot list counts as empty, so the list shows no rows.
        return channelSlots == null ? 0 : channelSlots.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, content;

        public MyViewHolder(final View view) {
            super(view);
            findViews(view);
        }

        private void findViews(View view) {
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
        }
    }
}
