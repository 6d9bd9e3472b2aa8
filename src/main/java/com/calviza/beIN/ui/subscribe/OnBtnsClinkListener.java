package com.calviza.beIN.ui.subscribe;

/**
 * The listener that the top-up, flexi and installment screens keep for their buttons, set and read
 * through their setOnBtnsClinkListener / getOnBtnsClinkListener. No screen calls it: their back
 * and next buttons act themselves, so it declares no method.
 */
public interface OnBtnsClinkListener {
}
