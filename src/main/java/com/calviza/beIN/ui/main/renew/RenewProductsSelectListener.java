package com.calviza.beIN.ui.main.renew;

import com.calviza.beIN.beans.Product;

/**
 * Reports the renewal product chosen in the list, or that nothing is selected.
 */
public interface RenewProductsSelectListener {
    void onProductSelected(Product product);

    void onNoSelection();
}
