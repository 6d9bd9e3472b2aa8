package com.calviza.beIN.ui.subscribe.plan;

import com.calviza.beIN.beans.ProductPlanItem;

/**
 * Told the outcome of a tap on the plan list: the newly selected plan, or that nothing is selected
 * any more.
 */
public interface OnPlanSelectListener {
    void onPlanSelected(ProductPlanItem item);

    void onNoSelection();
}
