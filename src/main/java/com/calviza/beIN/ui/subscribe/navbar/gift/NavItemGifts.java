package com.calviza.beIN.ui.subscribe.navbar.gift;

/**
 * The steps of buying a gift, in the order the gift nav bar shows them.
 */
public enum NavItemGifts {
    Gifts,
    FriendInformation,
    GiftSummary,
    OrderConfirmation,
}
