/*
 * Callback the services list uses to report either a newly selected service or a cleared
 * selection.
 */
package com.calviza.beIN.ui.subscribe.services;

import com.calviza.beIN.beans.ServiceItem;

public interface OnServiceSelectListener {
    void onServiceSelected(ServiceItem serviceItem);

    void onNoSelection();
}
