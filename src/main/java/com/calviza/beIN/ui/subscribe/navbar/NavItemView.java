package com.calviza.beIN.ui.subscribe.navbar;

/**
 * The steps of buying a subscription, in the order the nav bar shows them.
 */
public enum NavItemView {
    Packages,
    Services,
    Payment_Plan,
    Order_Summary,
    Personal_Information,
    Confirm_Order,
}
