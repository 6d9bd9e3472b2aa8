package com.calviza.beIN.ui.subscribe.packages;

import com.calviza.beIN.beans.Product;

/**
 * Told the outcome of a tap on a product list: the newly selected product, or that nothing is
 * selected any more.
 */
public interface OnProductSelectListener {
    void onProductSelected(Product productItem);

    void onNoSelection();
}
