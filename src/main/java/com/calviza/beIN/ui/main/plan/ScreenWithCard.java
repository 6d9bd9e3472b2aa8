/*
 * Names the entry screens from which card payment plans are opened.
 */
package com.calviza.beIN.ui.main.plan;

public enum ScreenWithCard {
    Promotions,
    RenewProducts,
    Upgrade
}
