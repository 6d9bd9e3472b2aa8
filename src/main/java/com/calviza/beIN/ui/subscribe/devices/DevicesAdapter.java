/*
 * Binds each DeviceItem to a selectable card and keeps the single selection in the items' own
 * selected flags. A tap on the select button or the card header goes through toggleSelection. It
 * clears every flag, sets the tapped one unless it was already set, and tells the listener the
 * outcome. setCurrentSelected sets a flag by id after a reload. Each change calls
 * notifyDataSetChanged, since one selection change can alter two cards.
 */
package com.calviza.beIN.ui.subscribe.devices;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.DeviceItem;

import java.util.ArrayList;

/**
 * The device list: one card a receiver with its price, description and features. At most one is
 * selected; the flag lives on the DeviceItem objects.
 */
public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceViewHolder> {
    /**
     * Replaced whole by setDeviceItems; a null list counts as empty in getItemCount.
     */
    private ArrayList<DeviceItem> deviceItems;
    private OnDeviceSelectListener onDeviceSelectListener;

    public DevicesAdapter(ArrayList<DeviceItem> deviceItems) {
        this.deviceItems = deviceItems;
    }

    public void setDeviceItems(ArrayList<DeviceItem> deviceItems) {
        this.deviceItems = deviceItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        DeviceItem device = deviceItems.get(position);
        Context context = holder.itemView.getContext();
        holder.title.setText("" + device.getDisplayName());
        holder.content.setText(device.getDescription() != null ? device.getDescription() : "");
        // Only the exact price string "0" counts as free; any other string, even "0.00", is shown
        // as it is, with its unit.
        boolean free = "0".equals(device.getPrice());
        holder.price.setText(free ? context.getString(R.string.free) : device.getPrice());
        holder.priceUnit.setVisibility(free ? View.GONE : View.VISIBLE);
        // Every bind gives the nested features list a new layout manager and an adapter for this
        // device's features.
        holder.features.setLayoutManager(new LinearLayoutManager(context));
        holder.features.setAdapter(new ReceiverFeaturesAdapter(device.getFeatures()));

        // A selected card takes the primary colour with white text; an unselected one is white
        // with dark text.
        boolean selected = device.isSelected();
        int textColor = selected ? Color.WHITE : Color.parseColor("#2b2932");
        holder.root.setCardBackgroundColor(selected ? context.getResources().getColor(R.color.colorPrimary) : Color.WHITE);
        holder.title.setTextColor(textColor);
        holder.content.setTextColor(textColor);
        holder.price.setTextColor(textColor);
        holder.priceUnit.setTextColor(textColor);
        holder.selectedIc.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.selectBtn.setText(selected ? R.string.deslect : R.string.select);
        holder.selectBtn.setBackgroundResource(selected ? R.drawable.btn_de_select_bg : R.drawable.btn_select_bg);

        // The button and the header both toggle the device captured at bind time.
        holder.selectBtn.setOnClickListener(v -> toggleSelection(device));
        holder.headerContainer.setOnClickListener(v -> toggleSelection(device));
    }

    /**
     * A tap on the selected device leaves none selected; a tap on another makes it the only one.
     */
    private void toggleSelection(DeviceItem device) {
        // Read before clearAllSelected, which resets this flag too. For example, with A selected,
        // tapping B selects B and reports it; tapping B again leaves none selected and reports
        // onNoSelection.
        boolean wasSelected = device.isSelected();
        clearAllSelected();
        if (!wasSelected)
            device.setSelected(true);
        if (onDeviceSelectListener != null) {
            if (wasSelected)
                onDeviceSelectListener.onNoSelection();
            else
                onDeviceSelectListener.onDeviceSelected(device);
        }
        // Rebinds every card, since the previously selected card must change as well.
        notifyDataSetChanged();
    }

    /**
     * Clears the flags without refreshing the views; callers must notify the adapter afterwards.
     */
    public void clearAllSelected() {
        for (DeviceItem device : deviceItems)
            device.setSelected(false);
    }

    /**
     * Selects the device with the same id as the given one, if the list has it; true when it does.
     */
    public boolean setCurrentSelected(DeviceItem item) {
        // Matching is by id, and a null id on either side never matches. Flags already set on
        // other items are left as they are.
        for (DeviceItem device : deviceItems) {
            if (device.getId() != null && device.getId().equals(item.getId())) {
                device.setSelected(true);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return deviceItems != null ? deviceItems.size() : 0;
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener onDeviceSelectListener) {
        this.onDeviceSelectListener = onDeviceSelectListener;
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final CardView root;
        final View headerContainer;
        final ImageView selectedIc;
        final TextView title, price, priceUnit, content, selectBtn;
        final RecyclerView features;

        DeviceViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            headerContainer = v.findViewById(R.id.header_container);
            selectedIc = v.findViewById(R.id.selected_ic);
            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            priceUnit = v.findViewById(R.id.price_unit);
            content = v.findViewById(R.id.content);
            features = v.findViewById(R.id.features_list);
            selectBtn = v.findViewById(R.id.select_btn);
        }
    }
}
