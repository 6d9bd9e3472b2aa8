/*
 * Receives the promo list's selection: the chosen item, or no selection.
 */
package com.calviza.beIN.ui.promo;

import com.calviza.beIN.api.PromoCodeData;

public interface OnPromoSelectListener {
    void onPromoItemSelected(PromoCodeData item);
    void onNoSelection();
}
