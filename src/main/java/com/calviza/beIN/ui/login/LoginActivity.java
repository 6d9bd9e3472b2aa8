/*
 * Shows the login landing screen: a rotating image slider, a language toggle and three buttons
 * that lead to the sign-in dialog, account creation or subscription. Slider images are fetched
 * through HomeSliderApi on each resume, and a CountDownTimer swaps a PlaceholderFragment every
 * four seconds until cancelTime stops it on pause. Subscription and landscape-tablet account
 * creation first ask the LocationUtils helper chosen in onCreate for a location. Its listener
 * calls goToScreen, which fetches a country list and matches the device's country before starting
 * the next activity. Launch extras, read in onCreate and onNewIntent, can open the sign-in dialog
 * directly or start the subscription flow.
 */
package com.calviza.beIN.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.batch.android.Batch;
import com.batch.android.BatchMessage;
import com.calviza.beIN.R;
import com.calviza.beIN.api.HomeSliderApi;
import com.calviza.beIN.api.v2.CountriesLookup;
import com.calviza.beIN.api.v2.CountriesLookupRegister;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.slider.Image;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.contact.ContactUsActivity;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.login.location.GoToScreen;
import com.calviza.beIN.ui.login.location.GoogleLocations;
import com.calviza.beIN.ui.login.location.HuaweiLocations;
import com.calviza.beIN.ui.login.location.LocationUtils;
import com.calviza.beIN.ui.login.location.OnActionsListener;
import com.calviza.beIN.ui.login.slider.PlaceholderFragment;
import com.calviza.beIN.ui.register.AccountRegistrationActivity;
import com.calviza.beIN.ui.register.ValidateSmartCardActivity;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.LocaleHelper;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;
import com.calviza.beIN.util.notifications.PushNotificationsActions;
import com.github.mmin18.widget.RealtimeBlurView;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for a user name that initStart passes into the sign-in dialog.
     */
    public static String TAG_username = "username";
    /**
     * Intent extra key; its mere presence selects the login branch of initStart, but the dialog
     * opens only when its value is true.
     */
    public static String TAG_Open_Login_Dialog = "Open_Login_Dialog";

    /**
     * Index of the slider image on screen. It survives timer restarts, so a resumed slider
     * continues from the same image, and it wraps to 0 after the last image.
     */
    int currentItem = 0;

    private CountriesLookup countriesLookup;
    private CountriesLookupRegister countriesLookupRegister;
    private LoadingDialog getCountriesLoadingDialog;
    private CountDownTimer countDownTimer;
    private HomeSliderApi homeSliderApi;

    private ArrayList<CountryLookupItem> allowedCountriesList, allowedCountriesListRegister;
    private SignInDialogFragment signInDialogFragment;
    private FrameLayout loginBtnImgContaner, createAccountBtnImgContaner, SubscribeBtnImgContaner, container;
    private TextView langBtn;
    private LinearLayout loginBtn, createAccountBtn, SubscribeBtn;
    /**
     * Set by initLangBtn from the current locale; changLang switches to the other language based
     * on it.
     */
    boolean isArabic;
    private RealtimeBlurView blureImg;
    /**
     * Null when neither Google Play services nor Huawei Mobile Services is available; initStart
     * and onClick check for that before using it.
     */
    private LocationUtils locations;

    /**
     * Request code for the system location settings screen, handled in onActivityResult.
     */
    private static final int REQUEST_ENABLE_GPS = 2;

    /**
     * Binds view fields and click listeners. onConfigurationChanged calls it again after
     * re-inflating the layout, so the fields point at the current views. The blur overlay starts
     * hidden and is shown only by openSignInDialog.
     */
    private void findViews() {
        container = findViewById(R.id.container);
        langBtn = findViewById(R.id.lang_btn);
        loginBtn = findViewById(R.id.login_btn);
        blureImg = findViewById(R.id.blure);
        createAccountBtn = findViewById(R.id.create_account_btn);
        SubscribeBtn = findViewById(R.id.Subscribe_btn);
        langBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        SubscribeBtn.setOnClickListener(this);
        blureImg.setVisibility(View.GONE);
        loginBtnImgContaner = findViewById(R.id.login_btn_img_contaner);
        createAccountBtnImgContaner = findViewById(R.id.create_account_btn_img_contaner);
        SubscribeBtnImgContaner = findViewById(R.id.Subscribe_btn_img_contaner);
    }

    /**
     * Creates a new slider request sized for tablet or phone. On success it starts the slider with
     * the returned images; a failed response or an exception (for example, an empty image list,
     * where get(0) throws) leaves the slider as it is.
     */
    private void getHomeSlider() {
        homeSliderApi = new HomeSliderApi(isTablet());
        homeSliderApi.setOnResponseListener(response -> {
            if (response != null && response.isSuccess()) {
                try {
                    initViewPager(response.getData().getImages());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the current image at once, then starts the rotation timer. Landscape tablets use the
     * tablet landscape link instead of the default link.
     */
    private void initViewPager(List<Image> images) {

        String url = images.get(currentItem).getLink();
        if (isLandscapeTablet()) {
            url = images.get(currentItem).getTabletLandscapeLink();
        }
        changeFragments(url);

        // Runs for 4000 ms with a 1000 ms tick interval; the ticks do nothing, and only onFinish
        // advances the slider.
        countDownTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilCurrentfinished) {
            }

            public void onFinish() {

                // Wraps the index. With 3 images and currentItem 2, isLast is true and the next
                // image is index 0; from index 0 it moves to 1.
                boolean isLast = (currentItem == images.size() - 1);
                if (isLast) {
                    currentItem = 0;
                } else {
                    currentItem++;
                }

                String url = images.get(currentItem).getLink();
                if (isLandscapeTablet()) {
                    url = images.get(currentItem).getTabletLandscapeLink();
                }
                changeFragments(url);
                // Restarting the same timer turns each four-second run into an endless loop, which
                // continues until cancelTime cancels it.
                countDownTimer.start();
            }
        };
        countDownTimer.start();
    }

    /**
     * Replaces whatever is in fragment_container with a new fragment for the URL, fading between
     * the two. commitAllowingStateLoss lets a timer tick swap images even after the activity state
     * has been saved, and the isDestroyed check stops swaps once the activity is gone.
     */
    private void changeFragments(String path) {
        if (isDestroyed())
            return;
        try {
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(path);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        // The location helper must exist before initStart runs, because launch extras can start
        // the subscription lookup straight away.
        locations = initLocation();
        // Phones get square button containers sized from the screen width; tablets keep their
        // layout sizes.
        if (!isTablet())
            initButtonsSize();
        initLangBtn();
        EventLogHelper.getInstance(this).addLog(EventLogContants.loginPage);

        initStart(getIntent());
    }

    /**
     * When both services are present, Google's is preferred. Either helper reports back through
     * onActionsListener; if neither service exists, the method returns null.
     */
    private LocationUtils initLocation() {
        boolean isGooglePlayServicesAvailable = LocationUtils.isGooglePlayServicesAvailable(this);
        boolean isHuaweiMobileServicesAvailable = LocationUtils.isHuaweiMobileServicesAvailable(this);
        LocationUtils locationUtils = null;
        if (isGooglePlayServicesAvailable) {
            locationUtils = new GoogleLocations(this, true);
            locationUtils.setOnActionsListener(onActionsListener);
        } else if (isHuaweiMobileServicesAvailable) {
            locationUtils = new HuaweiLocations(this, true);
            locationUtils.setOnActionsListener(onActionsListener);
        }
        return locationUtils;
    }

    /**
     * A relaunch that reuses this instance delivers its extras here, so the same branching as
     * onCreate applies to them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initStart(intent);
    }

    /**
     * Chooses what to do from the launch extras. For example, a plain launch with no extras falls
     * to the second branch, because isActionNeedLogin defaults to true there: a returning user
     * gets the sign-in dialog, and anyone else gets pending in-app messages. The third branch is
     * reached only when isActionNeedLogin is explicitly false and the action is
     * "packages_direct_sale".
     */
    private void initStart(Intent intent) {
        if (intent.hasExtra(TAG_Open_Login_Dialog) || intent.getBooleanExtra(PushNotificationsActions.isActionNeedLogin, false)) {
            // getStringExtra yields null when the extra is absent, and that null reaches the
            // dialog unchanged.
            String action = intent.getStringExtra(PushNotificationsActions.Action);
            String userName = "";
            if (intent.hasExtra(TAG_username)) {
                userName = intent.getStringExtra(TAG_username);
            }
            if (intent.getBooleanExtra(TAG_Open_Login_Dialog, false))
                openSignInDialog(userName, action);
        } else if (intent.getBooleanExtra(PushNotificationsActions.isActionNeedLogin, true)) {
            if (LocalStorageManager.getInstance().isUserLoggedInBefore())
                openSignInDialog("", "");
            else
                enableInAppMessage();
        } else if (intent.hasExtra(PushNotificationsActions.Action) && intent.getStringExtra(PushNotificationsActions.Action).equalsIgnoreCase("packages_direct_sale")) {
            // No location provider exists without Google or Huawei services
            if (locations != null)
                locations.getLocationFor(GoToScreen.GoTo_Subscribe);
        }
    }

    /**
     * Makes each button image container square at 25.7% of the screen width. For example, a 1080
     * px wide screen gives (int)(1080 × 0.257) = 277 px.
     */
    private void initButtonsSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        width = (int) (width * .257);
        loginBtnImgContaner.getLayoutParams().height = width;
        loginBtnImgContaner.getLayoutParams().width = width;

        createAccountBtnImgContaner.getLayoutParams().height = width;
        createAccountBtnImgContaner.getLayoutParams().width = width;
        SubscribeBtnImgContaner.getLayoutParams().height = width;
        SubscribeBtnImgContaner.getLayoutParams().width = width;
    }

    /**
     * The button shows the name of the other language, the one a tap switches to.
     */
    private void initLangBtn() {
        isArabic = LocaleHelper.getLanguage(this).equals("ar");
        if (isArabic) {
            langBtn.setText(R.string.english);
        } else {
            langBtn.setText(R.string.arabic);
        }
    }

    /**
     * Stores the opposite locale to the one detected by initLangBtn, then calls reopenApp.
     */
    private void changLang() {
        if (isArabic) {
            LocaleHelper.setLocale(this, "en");
        } else {
            LocaleHelper.setLocale(this, "ar");
        }
        reopenApp();
    }

    @Override
    public void onClick(View v) {
        if (v == langBtn) {
            changLang();
        } else if (v == loginBtn) {
            // The login button stays disabled until one of the sign-in dialog callbacks, or
            // onResume, enables it again, so repeated taps do not queue dialogs.
            loginBtn.setEnabled(false);
            openSignInDialog("", "");
        } else if (v == createAccountBtn && isLandscapeTablet() && locations != null) {
            // A landscape tablet registers natively, for the country of its location
            if (!locations.isGetLocationProcessRunning)
                locations.getLocationFor(GoToScreen.GoTo_CreateAccount);
        } else if (v == createAccountBtn) {
            // With a smart card the account is made for it natively; without, on the registration page
            ConfirmationDialog choice = ConfirmationDialog.newInstance(getString(R.string.create_account), getString(R.string.create_account_choice),
                    getString(R.string.with_my_smart_card), getString(R.string.registration_page), new ConfirmationDialog.OnBtnClickListener() {
                        @Override public void onOKBtnClicked() { startActivity(new Intent(LoginActivity.this, ValidateSmartCardActivity.class)); }
                        @Override public void onCancelBtnClicked() {
                            Intent intent = new Intent(LoginActivity.this, ContactUsActivity.class);
                            intent.putExtra(ContactUsActivity.TAG_Target, ContactUsActivity.TAG_CREATE_ACCOUNT);
                            startActivity(intent);
                        }
                    });
            // Not cancelable, so the user has to pick one of the two paths.
            choice.setCancelable(false);
            choice.show(getSupportFragmentManager(), "create_account");
        } else if (v == SubscribeBtn) {
            // Ignores the tap while a lookup is running or no location helper exists. Otherwise it
            // stops the slider and disables both flow buttons until a result, a cancellation or
            // the helper's enableBtns callback enables them again.
            if (locations == null || locations.isGetLocationProcessRunning)
                return;
            cancelTime();
            SubscribeBtn.setEnabled(false);
            createAccountBtn.setEnabled(false);
            locations.getLocationFor(GoToScreen.GoTo_Subscribe);
        }

    }

    /**
     * Reverse-geocodes the location through getAddress. It returns the first country whose ISO2
     * code matches the address country code, ignoring case, and whose isDirectSaleAllowed is the
     * string "true". For example, address code "ae" matches an item "AE" only if direct sale is
     * allowed there. It returns null when the address is null or nothing matches.
     */
    private CountryLookupItem getCountryByLocation(ArrayList<CountryLookupItem> countries, Location location) {
        final Address address = getAddress(location.getLatitude(), location.getLongitude());
        CountryLookupItem countryLookupItem = null;

        for (int i = 0; i < countries.size(); i++) {
            countryLookupItem = countries.get(i);
            if (address != null && countryLookupItem.getISO2().equalsIgnoreCase(address.getCountryCode()) && countryLookupItem.getIsDirectSaleAllowed().equals("true")) {
                return countryLookupItem;
            }
        }
        return null;
    }

    /**
     * Same matching as getCountryByLocation but without the direct-sale condition, so any listed
     * country can match; returns null on no address or no match.
     */
    private CountryLookupItem getCountryByLocationForRegistation(ArrayList<CountryLookupItem> countries, Location location) {
        final Address address = getAddress(location.getLatitude(), location.getLongitude());
        CountryLookupItem countryLookupItem = null;

        for (int i = 0; i < countries.size(); i++) {
            countryLookupItem = countries.get(i);
            if (address != null && countryLookupItem.getISO2().equalsIgnoreCase(address.getCountryCode())) {
                return countryLookupItem;
            }
        }
        return null;
    }

    /**
     * Returns early once the activity is destroyed or a sign-in dialog is already visible, so the
     * button and the launch extras cannot stack dialogs.
     */
    private void openSignInDialog(String userName, String action) {
        if (isDestroyed())
            return;
        if (signInDialogFragment != null && signInDialogFragment.isVisible())
            return;
        else {
            // The blur covers the screen behind the dialog; only the close callback hides it
            // again, while OK and forgot just enable the login button.
            blureImg.setVisibility(View.VISIBLE);
            signInDialogFragment = SignInDialogFragment.newInstance(userName, action, new SignInDialogFragment.OnBtnClickListener() {
                @Override
                public void onCloseBtnClicked() {
                    loginBtn.setEnabled(true);
                    blureImg.setVisibility(View.GONE);
                }

                @Override
                public void onOKBtnClicked() {
                    loginBtn.setEnabled(true);
                }

                @Override
                public void onForgotBtnClicked() {
                    loginBtn.setEnabled(true);
                }
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().commitAllowingStateLoss();
            if (signInDialogFragment.isVisible())
                signInDialogFragment.dismiss();
            signInDialogFragment.show(fragmentManager, "sign_up");
            // Two and a half seconds after the dialog opens, in-app messages are enabled again and
            // any pending one is shown.
            new Handler().postDelayed(this::enableInAppMessage, 2500);
        }
    }

    /**
     * Turns off Batch's do-not-disturb mode and shows the message that Batch held back while it
     * was on, if there is one.
     */
    public void enableInAppMessage() {
        Batch.Messaging.setDoNotDisturbEnabled(false);
        BatchMessage batchMessage = Batch.Messaging.popPendingMessage();
        if (batchMessage != null) {
            Batch.Messaging.show(this, batchMessage);
        }
    }

    /**
     * Shows the loading dialog before checking connectivity; without a connection it dismisses the
     * dialog and reports the problem. Otherwise the register country lookup's response goes to
     * handleCountriesForRegisterResponse together with the same location, and any exception thrown
     * there is printed.
     */
    private void openCreateAccount(Location location) {
        if (isDestroyed())
            return;
        getCountriesLoadingDialog = LoadingDialog.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().commitAllowingStateLoss();
        getCountriesLoadingDialog.show(fragmentManager, "mLoding");
        if (!StaticMethods.isConnectionAvailable(this)) {
            getCountriesLoadingDialog.dismissAllowingStateLoss();
            noInternetConnection();
            return;
        }
        countriesLookupRegister = new CountriesLookupRegister();
        countriesLookupRegister.setOnResponseListener(response -> {
            try {
                handleCountriesForRegisterResponse(response, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Without a connection, it enables the buttons again and restarts the slider that onClick
     * stopped; cancelTime first clears any leftover timer. With a connection, the country lookup's
     * response goes to handleCountriesLookupResponse.
     */
    private void goToSubscriptions(Location location) {
        if (isDestroyed())
            return;
        if (!StaticMethods.isConnectionAvailable(this)) {
            noInternetConnection();
            enableButtons();
            cancelTime();
            getHomeSlider();
            return;
        }
        getCountriesLoadingDialog = LoadingDialog.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().commitAllowingStateLoss();
        getCountriesLoadingDialog.show(fragmentManager, "mLoding");
        countriesLookup = new CountriesLookup();
        countriesLookup.setOnResponseListener(response -> {
            try {
                handleCountriesLookupResponse(response, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Dismisses the loader and enables the buttons before checking the response, so a failed
     * lookup still leaves the screen usable.
     */
    private void handleCountriesLookupResponse(BaseResponse<ArrayList<CountryLookupItem>> response, Location location) {
        if (getCountriesLoadingDialog != null)
            getCountriesLoadingDialog.dismiss();
        enableButtons();
        if (response == null || !response.isSuccess())
            return;
        allowedCountriesList = response.getData();
        if (allowedCountriesList != null) {
            CountryLookupItem countryLookupItem = getCountryByLocation(allowedCountriesList, location);
            Intent intent = new Intent(LoginActivity.this, SubscriptionActivity.class);
            // countryLookupItem is null when the location matches no country that allows direct
            // sale, and SubscriptionActivity then receives null for this extra.
            intent.putExtra(SubscriptionActivity.ARG_Country, countryLookupItem);
            startActivity(intent);
        }
    }

    /**
     * Passes both the full country list and the matched country; the match is null when the
     * device's country is not in the list.
     */
    private void handleCountriesForRegisterResponse(BaseResponse<ArrayList<CountryLookupItem>> response, Location location) {
        enableButtons();
        if (getCountriesLoadingDialog != null)
            getCountriesLoadingDialog.dismiss();
        if (response == null || !response.isSuccess())
            return;
        allowedCountriesListRegister = response.getData();
        if (allowedCountriesListRegister != null) {
            CountryLookupItem countryLookupItem = getCountryByLocationForRegistation(allowedCountriesListRegister, location);
            Intent intent = new Intent(LoginActivity.this, AccountRegistrationActivity.class);
            intent.putExtra(AccountRegistrationActivity.ARG_CountriesList, allowedCountriesListRegister);
            intent.putExtra(AccountRegistrationActivity.ARG_Country, countryLookupItem);
            startActivity(intent);
        }
    }

    /**
     * Opens this app's system details page, where permissions can be changed.
     * FLAG_ACTIVITY_NEW_TASK starts that page in its own task.
     */
    private void goToPermissionSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("goToSubWithoutLogin", "goToSubWithoutLogin 4");
        // Every location permission answer enables the buttons again, whatever the result.
        if (requestCode == LocationUtils.REQUEST_LOCATION_PERMISSION) {
            enableButtons();
            LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
            // On a grant, the helper sets up its location manager and the stored flag becomes
            // true.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locations.initLocationManager();
                localStorageManager.setFirstTime_to_dontShowAgin(true);
            } else {
                // When no rationale is to be shown, app settings open only if the stored flag is
                // false, and the flag is then set to false. Traced: after an earlier grant left it
                // true, the first such denial skips settings and later denials open them. Only
                // coarse location is checked for a rationale.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (!localStorageManager.isFirstTime_To_dontShowAgin())
                        goToPermissionSettings();
                    localStorageManager.setFirstTime_to_dontShowAgin(false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK from the helper's settings dialog opens the system location settings for
        // REQUEST_ENABLE_GPS; cancelling just enables the buttons again.
        if (requestCode == LocationUtils.REQUEST_ENABLE_SETTINGS_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_ENABLE_GPS);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                enableButtons();
            }
        }
        if (requestCode == REQUEST_ENABLE_GPS) {
            // The location settings screen reports no usable result code, so the lookup is
            // retried on return. Skipped while a lookup is already running, so two requests never
            // overlap.
            if (!locations.isGetLocationProcessRunning)
                locations.getLocation();
        }
    }

    /**
     * The login button is left out here: the sign-in dialog callbacks and onResume handle it.
     */
    private void enableButtons() {
        createAccountBtn.setEnabled(true);
        SubscribeBtn.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancelled the timer and the request, so each resume fetches the images again and
        // rotation continues from currentItem.
        getHomeSlider();
        loginBtn.setEnabled(true);
        // Removes any loading dialog still on screen when the user comes back from a started
        // activity.
        if (getCountriesLoadingDialog != null)
            getCountriesLoadingDialog.dismissAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTime();
    }

    /**
     * Cancels the slider request and the timer. The timer field is cleared so that initViewPager
     * builds a fresh timer next time. Exceptions are printed and swallowed.
     */
    private void cancelTime() {
        try {
            if (homeSliderApi != null) {
                homeSliderApi.cancel(true);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending country lookups and the slider request are cancelled so their callbacks do not
        // run against a destroyed activity.
        cancelTask(countriesLookup);
        cancelTask(countriesLookupRegister);
        cancelTask(homeSliderApi);
        if (locations != null)
            locations.onLocationDestroy();
        enableButtons();
    }

    /**
     * Re-inflates the layout for the new configuration, then rebinds the fields, the listeners and
     * the language label. findViews hides the blur overlay again. Later timer ticks re-evaluate
     * isLandscapeTablet, so the image link follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_login);
        findViews();
        initLangBtn();
    }

    /**
     * Receives location results from the helper. Subscription goes to the country lookup. For any
     * other target, a landscape tablet registers natively, and any other device opens the
     * create-account contact page and finishes this activity. For example, a tablet rotated to
     * portrait before the result arrives takes the contact page path.
     */
    OnActionsListener onActionsListener = new OnActionsListener() {
        @Override
        public void goToScreen(GoToScreen goToScreen, Location location) {
            if (!isDestroyed()) {
                if (goToScreen == GoToScreen.GoTo_Subscribe) {
                    goToSubscriptions(location);
                } else if (isLandscapeTablet()) {
                    openCreateAccount(location);
                } else {
                    Intent intent = new Intent(LoginActivity.this, ContactUsActivity.class);
                    intent.putExtra(ContactUsActivity.TAG_Target, ContactUsActivity.TAG_CREATE_ACCOUNT);
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        public void enableBtns() {
            enableButtons();
        }
    };
}
