/*
 * Callback for plan selection changes from the plan-card list.
 */
package com.calviza.beIN.ui.main.plan;

import com.calviza.beIN.beans.ProductPlanItem;

public interface OnPlanWithCardSelectListener {
    void onPlanSelected(ProductPlanItem productPlanItem);
    void onNoSelection();
}
