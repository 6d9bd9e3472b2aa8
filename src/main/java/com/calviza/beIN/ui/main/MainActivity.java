/*
 * Hosts the signed-in screens in three containers. onCreate places the top bar and the bottom
 * tabs, then opens the tab that the launch intent names. Each tab switch clears the back stack and
 * replaces the main container without a back-stack entry. The row buttons of the subscriptions
 * list instead push step screens over the current one. Tabs report back through onScreenOpened so
 * the bottom menu can mark the tab being shown. The static containerId and currentSelectedGift are
 * shared with other screens.
 */
package com.calviza.beIN.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.contact.ContactUsActivity;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.dialogs.SignOutDialogFragment;
import com.calviza.beIN.ui.main.account.AccountDetailsFragment;
import com.calviza.beIN.ui.main.addons.AddOns2Fragment;
import com.calviza.beIN.ui.main.bottom_menu.BottomNavMenu;
import com.calviza.beIN.ui.main.box_office.BoxOfficeFragment;
import com.calviza.beIN.ui.main.gift.list.GiftsFragment;
import com.calviza.beIN.ui.main.installment.InstallmentFragment;
import com.calviza.beIN.ui.main.order.OrdersFragment;
import com.calviza.beIN.ui.main.payments.PaymentsFragment;
import com.calviza.beIN.ui.main.promotions.PromotionsFragment;
import com.calviza.beIN.ui.main.renew.RenewProductsFragment;
import com.calviza.beIN.ui.main.subscriptions.OnSubscriptionItemBtsClickListener;
import com.calviza.beIN.ui.main.subscriptions.SubscriptionsFragment;
import com.calviza.beIN.ui.main.topup.TopUpsFragment;
import com.calviza.beIN.ui.main.tv.TvGuideFragment;
import com.calviza.beIN.ui.main.upgrades.UpgradesFragment;
import com.calviza.beIN.ui.main.verification_renewal.VerificationRenewalFragment;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.register.ValidateSmartCardActivity;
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

    /**
     * These intent extra keys and values are public statics, so other screens can build an intent
     * that opens a given tab.
     */
    public static String TAG_Screen = "Screen";
    public static String TAG_Sub_Screen = "Sub_Screen";
    public static String TAG_Subscription = "Subscription";
    public static String TAG_Payment = "Payment";
    public static String TAG_Orders = "Orders";
    public static String TAG_Account = "Account";
    public static String TAG_TV_Guide = "TV_Guide";

    /**
     * Other screens, such as the promotions and renewal lists, pass this id to switchContent so
     * that their next step goes into the same container.
     */
    public static int containerId = R.id.container;
    /** The gift picked on the gift list, kept while its steps go on (null when none is). */
    public static Gift currentSelectedGift;

    private BottomNavMenu bottomNavMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The top bar gets the menu icon, and its button opens the menu dialog through openMenu.
        TopBarFragment topBar = TopBarFragment.newInstance(R.drawable.menu_ic);
        topBar.setOnMenuBtnClickedListener(this::openMenu);
        switchContent(topBar, R.id.toobbar_container, false);

        // The bottom menu is kept in a field so that onScreenOpened can mark its tabs later.
        bottomNavMenu = BottomNavMenu.newInstance();
        bottomNavMenu.setOnMenuItemClickListener(this);
        switchContent(bottomNavMenu, R.id.bottom_menu_container, false);

        // Only the intent that started the activity is read here. With no extras the user lands on
        // the subscriptions list with an empty action.
        openScreen(getIntent());
    }

    /**
     * Opens the tab that TAG_Screen names, with the TAG_Sub_Screen action for the subscriptions.
     * Any other TAG_Screen, or none, opens the subscriptions.
     */
    private void openScreen(Intent intent) {
        String screen = intent.getStringExtra(TAG_Screen);
        // Each named tab opens and returns at once, so TAG_Sub_Screen is read only on the
        // subscriptions path. For example, Screen "Orders" opens the orders tab, and any
        // Sub_Screen is ignored.
        if (TAG_Payment.equals(screen)) {
            goToPayments();
            return;
        } else if (TAG_Orders.equals(screen)) {
            goToOrders();
            return;
        } else if (TAG_TV_Guide.equals(screen)) {
            goToTvGuide();
            return;
        } else if (TAG_Account.equals(screen)) {
            goToAccount();
            return;
        } else if ("AddSubscription".equals(screen)) {
            goToSubscription("");
            onButtonsClicked("AddSubscription", null);
            return;
        }
        // A missing action becomes "", so SubscriptionsFragment always gets a string.
        String subScreen = intent.getStringExtra(TAG_Sub_Screen);
        goToSubscription(subScreen == null ? "" : subScreen);
    }

    /**
     * The public form clears the back stack before it opens the list. openScreen calls the private
     * form, because nothing is stacked yet at launch.
     */
    public void goToSubscription() {
        // the screens opened over the list (an action's steps) close with it
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        goToSubscription("");
    }

    private void goToSubscription(String subScreen) {
        // The action is handed to the new list so it can run it once shown.
        SubscriptionsFragment fragment = SubscriptionsFragment.newInstance(subScreen);
        // The list calls onScreenOpened when it is shown, which marks the subscriptions tab.
        fragment.setOnScreenOpenedListener(this);
        // The row buttons of this list come back to onButtonsClicked.
        fragment.setOnSubscriptionItemBtsClickListener(this);
        switchContent(fragment, containerId, false);
    }

    /**
     * Each tab method below repeats the same steps: clear the back stack, make a new tab fragment,
     * register for onScreenOpened, and replace the container with no back-stack entry.
     */
    private void goToPayments() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        PaymentsFragment fragment = PaymentsFragment.newInstance();
        fragment.setOnScreenOpenedListener(this);
        switchContent(fragment, containerId, false);
    }

    private void goToOrders() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        OrdersFragment fragment = OrdersFragment.newInstance();
        fragment.setOnScreenOpenedListener(this);
        switchContent(fragment, containerId, false);
    }

    private void goToTvGuide() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        TvGuideFragment fragment = TvGuideFragment.newInstance();
        fragment.setOnScreenOpenedListener(this);
        switchContent(fragment, containerId, false);
    }

    private void goToAccount() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AccountDetailsFragment fragment = AccountDetailsFragment.newInstance();
        fragment.setOnScreenOpenedListener(this);
        switchContent(fragment, containerId, false);
    }

    private void openMenu() {
        // When no account info is stored yet, the menu gets a null country.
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
        // There is nothing to mark until the bottom menu has its view, so an early report is
        // dropped.
        if (bottomNavMenu.getView() == null)
            return;
        // A fragment that is none of these five tabs, such as a step screen, leaves the current
        // mark as it is.
        if (fragment instanceof SubscriptionsFragment)
            bottomNavMenu.activateSubscribe();
        else if (fragment instanceof PaymentsFragment)
            bottomNavMenu.activatePayment();
        else if (fragment instanceof OrdersFragment)
            bottomNavMenu.activateOrders();
        else if (fragment instanceof TvGuideFragment)
            bottomNavMenu.activateTvGuide();
        else if (fragment instanceof AccountDetailsFragment)
            bottomNavMenu.activateAccount();
    }

    /**
     * Every name matches at most one branch, because the names differ. Only AddSubscription and
     * Gifts ignore item; every other branch reads it, so those names need a non-null item. For
     * example, "renew" opens RenewProductsFragment with the row's card number and id, and pushes
     * it onto the back stack.
     */
    @Override
    public void onButtonsClicked(String name, UserSubscriptionsItem item) {
        // Routes each row button to its screen.
        if (name.equals("AddSubscription")) {
            // A subscription is added with a smart card the user has, or bought
            ConfirmationDialog choice = ConfirmationDialog.newInstance(getString(R.string.add_subscription), getString(R.string.add_subscription_choice),
                    getString(R.string.add_my_smart_card), getString(R.string.buy_subscription), new ConfirmationDialog.OnBtnClickListener() {
                        // OK leads to validating a smart card the user already has; Cancel leads
                        // to the buy-subscription screen that PushNotificationsActions builds.
                        @Override public void onOKBtnClicked() { startActivity(new Intent(MainActivity.this, ValidateSmartCardActivity.class)); }
                        @Override public void onCancelBtnClicked() { startActivity(PushNotificationsActions.goToBuySubscription(MainActivity.this)); }
                    });
            // Back and taps outside don't close the dialog, so the user has to pick one of the two
            // ways.
            choice.setCancelable(false);
            choice.show(getSupportFragmentManager(), "add_subscription");
        } else if (name.equals("Gifts")) {
            // The gift list is pushed over the current screen, so Back returns to it.
            switchContent(GiftsFragment.newInstance(), containerId, true);
        }
        if (name.equals("top_up")) {
            switchContent(TopUpsFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        } else if (name.equals("paymentDue")) {
            switchContent(InstallmentFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        } else if (name.equals("CONNECT_Pass")) {
            // The row offers the button only for a card with a connect pass code: the pass is that code
            showMessage(getString(R.string.connect_pass), getString(R.string.connect_pass_code_msg, item.getConnectPassCode()));
        }
        // Each step screen below gets the card's number and id, and is pushed onto the back stack.
        if (name.equals("Addon"))
            switchContent(AddOns2Fragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        if (name.equals("BoxOfficeFragment"))
            switchContent(BoxOfficeFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        if (name.equals("AUTO_VERIFICATION_RENEW"))
            switchContent(VerificationRenewalFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        if (name.equals("renew"))
            switchContent(RenewProductsFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        if (name.equals("promotions"))
            switchContent(PromotionsFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId()), containerId, true);
        // The upgrade screen also gets the package name of the row's subscription.
        if (name.equals("upgrade"))
            switchContent(UpgradesFragment.newInstance(item.getSmartCardNumber(), item.getSmartCardId(), item.getPackageName()), containerId, true);
    }

    // bottom tabs and the menu's tab items

    @Override
    public void onSubscribeBtnClicked() {
        goToSubscription();
    }

    @Override
    public void onAccountBtnClicked() {
        goToAccount();
    }

    @Override
    public void onPaymentBtnClicked() {
        goToPayments();
    }

    @Override
    public void onOrdersBtnClicked() {
        goToOrders();
    }

    /**
     * The two TV callbacks lead to the same tab.
     */
    @Override
    public void onTvBtnClicked() {
        goToTvGuide();
    }

    @Override
    public void onTvGuideBtnClicked() {
        goToTvGuide();
    }

    // the menu's other items, which the menu handles itself

    @Override
    public void onContactBtnClicked() {
        // All three items open ContactUsActivity; only the target extra picks which page it shows.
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
        // Only shows the confirmation dialog; the dialog itself carries out the sign-out.
        SignOutDialogFragment.newInstance().show(getSupportFragmentManager(), "loguot");
    }

    @Override
    public void onEnglishLangBtnClicked() {
        // The locale is stored before reopenApp, so the reopened screens can read the new
        // language.
        LocaleHelper.setLocale(this, "en");
        reopenApp();
    }

    @Override
    public void onArabicLangBtnClicked() {
        LocaleHelper.setLocale(this, "ar");
        reopenApp();
    }
}
