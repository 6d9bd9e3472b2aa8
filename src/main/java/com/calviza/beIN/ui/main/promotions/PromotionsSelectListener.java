package com.calviza.beIN.ui.main.promotions;

import com.calviza.beIN.beans.Product;

/**
 * Reports the promotion chosen in the list, or that nothing is selected.
 */
public interface PromotionsSelectListener {
    void onProductSelected(Product product);

    void onNoSelection();
}
