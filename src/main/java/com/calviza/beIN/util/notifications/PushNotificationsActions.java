/*
 * Maps push action names to the Intents that open the matching screen. goToAction compares an
 * action case-insensitively against the constants below. It routes each action to MainActivity
 * with a tab name and, for some actions, a sub-screen name. Unknown actions fall back to the
 * subscription tab. Other builders open login with or without a login requirement, the
 * subscription purchase screen with the stored account's country, or the force-update or
 * maintenance screen.
 */
package com.calviza.beIN.util.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.AppConstants;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.splash.ForceUpdateOrMaintenanceActivity;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.util.LocalStorageManager;

public class PushNotificationsActions {

    /**
     * Extra keys shared by the intents built here and by NotificationInterceptor; the code that
     * writes and the code that reads an intent must use the same key strings.
     */
    public static String Action="Action";
    public static String isActionNeedLogin="need_login";
    public static final String IsAppInForground="isAppInForground";


    /**
     * Action names expected in a push's action_name. Matching ignores case, so "Top_Up" selects
     * top_up.
     */
    public static final String subscriptions="subscriptions";
    public static final String payments="payments";
    public static final String orders="orders";
    public static final String account="account";
    public static final String renew_package="renew_package";
    public static final String upgrade_package="upgrade_package";
    public static final String order_box_office="order_box_office";
    public static final String top_up="top_up";
    public static final String add_subscription="add_subscription";
    public static final String PayInstallments="pay_installments";
    public static final String TvGuide="tv_guide";
    public static final String addons="addons";
    public static final String promotions_package="promotions_package";
    public static final String packages_direct_sale="packages_direct_sale";

    /**
     * Opens login with need_login false. NEW_TASK lets this start from a context that is not an
     * Activity.
     */
    public static Intent goToPackagesDirectSale(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(isActionNeedLogin, false);
        intent.putExtra(Action, packages_direct_sale);
        return intent;
    }
    public static Intent goToBuySubscription(Context context) {
        // With no stored account info the country stays null, and that null is still put as the
        // extra.
        AccountInfoResponse accountInfo = LocalStorageManager.getInstance().getAccountInfo();
        CountryLookupItem country=null;
        if(accountInfo!=null){
            country=accountInfo.getCountry();
        }
        Intent intent = new Intent(context, SubscriptionActivity.class);
        intent.putExtra(SubscriptionActivity.ARG_Country, country);
        return intent;
    }
    /**
     * Unlike goToPackagesDirectSale, this marks login as required and asks LoginActivity to open
     * its login dialog. CLEAR_TOP removes any activities above an existing LoginActivity in the
     * task.
     */
    public static Intent goToActionNeedLogin(Context context, String action) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(isActionNeedLogin, true);
        intent.putExtra(Action, action);
        intent.putExtra(LoginActivity.TAG_Open_Login_Dialog, true);
        return intent;
    }

    /**
     * action must be non-null because equalsIgnoreCase is called on it. Example: "renew_package"
     * yields TAG_Subscription plus sub-screen renew_package, while "tv_guide" yields TAG_TV_Guide
     * with no sub-screen. add_subscription passes the literal tab "AddSubscription" rather than a
     * MainActivity constant.
     */
    public static Intent goToAction(Context context,String action) {
        Log.d("custom_action", "custom_action goToDitection: ->"+action);
        if(action.equalsIgnoreCase(subscriptions))
            return goToMain(context, MainActivity.TAG_Subscription);
        else if(action.equalsIgnoreCase(payments))
            return goToMain(context,MainActivity.TAG_Payment);
        else if(action.equalsIgnoreCase(orders))
            return goToMain(context,MainActivity.TAG_Orders);
        else if(action.equalsIgnoreCase(account))
            return goToMain(context,MainActivity.TAG_Account);
        else if(action.equalsIgnoreCase(promotions_package))
            return goToMain(context,MainActivity.TAG_Subscription,promotions_package);
        else if(action.equalsIgnoreCase(renew_package))
            return goToMain(context,MainActivity.TAG_Subscription,renew_package);
        else if(action.equalsIgnoreCase(upgrade_package))
            return goToMain(context,MainActivity.TAG_Subscription,upgrade_package);
        else if(action.equalsIgnoreCase(order_box_office))
            return goToMain(context,MainActivity.TAG_Subscription,order_box_office);
        else if(action.equalsIgnoreCase(top_up))
            return goToMain(context,MainActivity.TAG_Subscription,top_up);
        else if(action.equalsIgnoreCase(add_subscription))
            return goToMain(context,"AddSubscription");
        else if(action.equalsIgnoreCase(PayInstallments))
            return goToMain(context,MainActivity.TAG_Subscription,PayInstallments);
        else if(action.equalsIgnoreCase(TvGuide))
            return goToMain(context,MainActivity.TAG_TV_Guide);
        else if(action.equalsIgnoreCase(addons))
            return goToMain(context,MainActivity.TAG_Subscription,addons);
        else
            return goToMain(context,MainActivity.TAG_Subscription);
    }

    /**
     * Tab-only form; it delegates with a null sub-screen, so no sub-screen extra is added.
     */
    private static Intent goToMain(Context context,String tab_Screen) {
        return goToMain(context,tab_Screen,null);
    }
    private static Intent goToMain(Context context,String tab_Screen,String sub_Screen) {
        Log.d("custom_action", "custom_action goToMain: ->"+tab_Screen);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP clears any activities above an existing MainActivity in the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.TAG_Screen, tab_Screen);
        // The sub-screen extra is left out when null, so readers must treat it as optional.
        if(sub_Screen!=null)
            intent.putExtra(MainActivity.TAG_Sub_Screen,sub_Screen);
        return intent;
    }

    /**
     * putExtra takes AppConstants through a Parcelable or Serializable overload, so the whole
     * object travels inside the intent.
     */
    public static Intent goToForceOrMaintenance(Context context,AppConstants appConstants) {
        Intent intent = new Intent(context, ForceUpdateOrMaintenanceActivity.class);
        intent.putExtra(ForceUpdateOrMaintenanceActivity.ARG_AppConstants, appConstants);
        return intent;
    }
}
