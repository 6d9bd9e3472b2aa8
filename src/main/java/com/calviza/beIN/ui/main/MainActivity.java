package com.calviza.beIN.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.contact.ContactUsActivity;
import com.calviza.beIN.ui.dialogs.SignOutDialogFragment;
import com.calviza.beIN.ui.main.bottom_menu.BottomNavMenu;
import com.calviza.beIN.ui.main.subscriptions.OnSubscriptionItemBtsClickListener;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.topbar.TopBarFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.LocaleHelper;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

/**
 * The main screen of a signed-in user: the top bar (its button opens the menu), the tab's screen
 * in the container and the bottom tabs. TAG_Screen names the tab to open and TAG_Sub_Screen an
 * action to open in it.
 */
public class MainActivity extends BaseActivity implements BottomNavMenu.OnMenuItemClickListener,
        MenuFragment.OnMainMenuItemClickListener, OnScreenOpenedListener, OnSubscriptionItemBtsClickListener {

    public static String TAG_Screen = "Screen";
    public static String TAG_Sub_Screen = "Sub_Screen";
    public static String TAG_Subscription = "Subscription";
    public static String TAG_Payment = "Payment";
    public static String TAG_Orders = "Orders";
    public static String TAG_Account = "Account";
    public static String TAG_TV_Guide = "TV_Guide";

    public static int containerId = R.id.container;

    private BottomNavMenu bottomNavMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TopBarFragment topBar = TopBarFragment.newInstance(R.drawable.menu_ic);
        topBar.setOnMenuBtnClickedListener(this::openMenu);
        switchContent(topBar, R.id.toobbar_container, false);

        bottomNavMenu = BottomNavMenu.newInstance();
        bottomNavMenu.setOnMenuItemClickListener(this);
        switchContent(bottomNavMenu, R.id.bottom_menu_container, false);

        openScreen(getIntent());
    }

    /**
     * Opens the tab that TAG_Screen names, with the TAG_Sub_Screen action for the subscriptions.
     * Only the subscriptions tab is in the app yet: the other tabs join with their issues, and
     * until then every TAG_Screen, like none, opens the subscriptions.
     */
    private void openScreen(Intent intent) {
        String subScreen = intent.getStringExtra(TAG_Sub_Screen);
        goToSubscription(subScreen == null ? "" : subScreen);
    }

    public void goToSubscription() {
        goToSubscription("");
    }

    private void goToSubscription(String subScreen) {
        SubscriptionsFragment fragment = SubscriptionsFragment.newInstance(subScreen);
        fragment.setOnScreenOpenedListener(this);
        fragment.setOnSubscriptionItemBtsClickListener(this);
        switchContent(fragment, containerId, false);
    }

    private void openMenu() {
        AccountInfoResponse accountInfo = LocalStorageManager.getInstance().getAccountInfo();
        MenuFragment menu = MenuFragment.newInstance(accountInfo != null ? accountInfo.getCountry() : null);
        menu.setOnMainMenuItemClickListener(this);
        menu.show(getSupportFragmentManager(), "menu");
    }

    /**
     * Marks the tab of the screen now shown.
     */
    @Override
    public void onScreenOpened(Fragment fragment) {
        if (bottomNavMenu.getView() == null)
            return;
        if (fragment instanceof SubscriptionsFragment)
            bottomNavMenu.activateSubscribe();
    }

    /**
     * A tab whose screen is not in the app yet keeps the current screen and its mark.
     */
    private void stayOnShownScreen() {
        Fragment shown = getSupportFragmentManager().findFragmentById(containerId);
        if (shown != null)
            onScreenOpened(shown);
    }

    @Override
    public void onButtonsClicked(String name, UserSubscriptionsItem item) {
        // The screens of the row buttons (renew, top-up, add-ons, ...) join with their issues.
        if ("AddSubscription".equals(name))
            startActivity(PushNotificationsActions.goToBuySubscription(this));
    }

    // bottom tabs and the menu's tab items

    @Override
    public void onSubscribeBtnClicked() {
        goToSubscription();
    }

    @Override
    public void onAccountBtnClicked() {
        stayOnShownScreen();
    }

    @Override
    public void onPaymentBtnClicked() {
        stayOnShownScreen();
    }

    @Override
    public void onOrdersBtnClicked() {
        stayOnShownScreen();
    }

    @Override
    public void onTvBtnClicked() {
        stayOnShownScreen();
    }

    @Override
    public void onTvGuideBtnClicked() {
        stayOnShownScreen();
    }

    // the menu's other items, which the menu handles itself

    @Override
    public void onContactBtnClicked() {
        openContactUs(ContactUsActivity.TAG_ContactUs);
    }

    @Override
    public void onPrivacyBanClicked(String url) {
        openContactUs(ContactUsActivity.TAG_privacy);
    }

    @Override
    public void onTermsBtnClicked(String url) {
        openContactUs(ContactUsActivity.TAG_terms);
    }

    private void openContactUs(String target) {
        Intent intent = new Intent(this, ContactUsActivity.class);
        intent.putExtra(ContactUsActivity.TAG_Target, target);
        startActivity(intent);
    }

    @Override
    public void onSignOutBtnClicked() {
        SignOutDialogFragment.newInstance().show(getSupportFragmentManager(), "loguot");
    }

    @Override
    public void onEnglishLangBtnClicked() {
        LocaleHelper.setLocale(this, "en");
        reopenApp();
    }

    @Override
    public void onArabicLangBtnClicked() {
        LocaleHelper.setLocale(this, "ar");
        reopenApp();
    }
}
