package com.calviza.beIN.ui.subscribe.plan;

import com.calviza.beIN.beans.ProductPlanItem;

/**
 * A row of the plan list: a section head (its title, no plan) or a plan of that section.
 */
public class PlanItemType {
    public enum Type {
        Head,
        Child,
    }

    private Type type;
    private String title;
    private ProductPlanItem productPlanItem;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ProductPlanItem getProductPlanItem() {
        return productPlanItem;
    }

    public void setProductPlanItem(ProductPlanItem productPlanItem) {
        this.productPlanItem = productPlanItem;
    }
}
