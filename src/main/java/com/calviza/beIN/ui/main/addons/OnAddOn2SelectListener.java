/*
 * Callback contract reporting one chosen add-on, or that none is chosen.
 */
package com.calviza.beIN.ui.main.addons;

import com.calviza.beIN.beans.AddonItem;

public interface OnAddOn2SelectListener {
    void onNoSelection();

    void onAddOnSelected(AddonItem addonItem);

}
