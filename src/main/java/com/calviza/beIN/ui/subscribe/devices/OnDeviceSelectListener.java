package com.calviza.beIN.ui.subscribe.devices;

import com.calviza.beIN.beans.DeviceItem;

/**
 * Told the outcome of a tap on the device list: the newly selected device, or that nothing is
 * selected any more.
 */
public interface OnDeviceSelectListener {
    void onDeviceSelected(DeviceItem deviceItem);

    void onNoSelection();
}
