/*
 * Callback reporting which upgrade product was chosen, or that none is.
 */
package com.calviza.beIN.ui.main.upgrades;

import com.calviza.beIN.beans.Product;

public interface UpgradeProductSelectListener {
    public void onProductSelected(Product product);

    public void onNoSelection();
}
