package com.calviza.beIN.ui.main.subscriptions;

import com.calviza.beIN.beans.UserSubscriptionsItem;

/**
 * The buttons of a subscription row (and the subscriptions screen's add button): the button's
 * event name, such as "renew" or "top_up", with the row's item ("AddSubscription" has none).
 */
public interface OnSubscriptionItemBtsClickListener {
    void onButtonsClicked(String name, UserSubscriptionsItem item);
}
