package com.calviza.beIN.ui.subscribe.addons;

import com.calviza.beIN.beans.AddonItem;

/**
 * Told the outcome of a tap on the add-on list: the newly selected add-on, or that nothing is
 * selected any more.
 */
public interface OnAddOnSelectListener {
    void onAddOnSelected(AddonItem addonItem);

    void onNoSelection();
}
