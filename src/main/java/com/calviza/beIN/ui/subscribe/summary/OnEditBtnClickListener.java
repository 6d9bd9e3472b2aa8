/*
 * Callback that receives the GeneralItem of a tapped summary row.
 */
package com.calviza.beIN.ui.subscribe.summary;

import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

public interface OnEditBtnClickListener {
    void onEditBtnClicked(GeneralItem item);
}
