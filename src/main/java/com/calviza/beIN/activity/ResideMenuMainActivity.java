/*
 * Hosts the signed-in screens: a side menu built with the ResideMenu library and a single fragment
 * container whose content changeFragment swaps. Menu taps do one of four things: pick a
 * main_tabs_fragment page through utils.pager_position, open a web page in WebBrowser or
 * NoInternetConnection depending on connectivity, log out, or switch language. Back handling, from
 * both the hardware key and the imgback view, reads the shared utils.back_place string to decide
 * which fragment to rebuild or whether to finish. A language switch changes the locale and default
 * font, then restarts the activity so that setUpMenu and the Calligraphy wrapper in
 * attachBaseContext run again under the new settings.
 */
package com.calviza.beIN.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;
import com.calviza.beIN.fragment.addOns;
import com.calviza.beIN.fragment.installmentOrderSummary;
import com.calviza.beIN.fragment.main_tabs_fragment;
import com.calviza.beIN.fragment.orderConfirmation;
import com.calviza.beIN.fragment.orderSummary;
import com.calviza.beIN.fragment.paymentSolution;
import com.calviza.beIN.fragment.yourPackage;
import com.calviza.beIN.subscription.NoInternetConnection;
import com.calviza.beIN.subscription.WebBrowser;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.text.Bidi;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResideMenuMainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Static, so it can be reached without an activity reference; setUpMenu replaces it in each
     * new instance, so after a language restart it points at the newest menu.
     */
    public static ResideMenu resideMenu;
    private ResideMenuItem itemSubscription;
    private ResideMenuItem itemPayment;
    private ResideMenuItem itemAccount;
    private ResideMenuItem itemContactUs;
    private ResideMenuItem itemFAQ;
    private ResideMenuItem itemPrivacy;
    private ResideMenuItem itemTerms;
    private ResideMenuItem itemLogout;
    private ResideMenuItem itemLanguage;
    /**
     * Static handle to the back view found in onCreate. Its listener acts like the back key,
     * except that an unmatched back_place value does nothing.
     */
    public static ImageView imgback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_reside_menu);
        // The menu must exist before changeFragment runs below, because changeFragment calls
        // resideMenu.clearIgnoredViewList.
        setUpMenu();

        Window window = ResideMenuMainActivity.this.getWindow();
        // setStatusBarColor only paints the status bar on API 21 and later if the translucent flag
        // is removed and system bar backgrounds are requested.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Any failure while resolving or applying the color is ignored, and the default status bar
        // stays.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
        }

        // On recreation the fragment manager restores the previous fragment itself, so a fresh
        // main_tabs_fragment is added only on first creation.
        if (savedInstanceState == null)
            changeFragment(new main_tabs_fragment());

        imgback = (ImageView) findViewById(R.id.imageView51);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An open menu takes the first tap and is only closed; navigation happens on the
                // next tap.
                if (resideMenu.isOpened()){

                    resideMenu.closeMenu();

                }else {

                    // back_place must be non-null, because equals is called on it. Example: after
                    // the account item sets "mySubscription", one tap shows tab 0 and sets "main";
                    // a second tap clears it and finishes.
                    if (utils.back_place.equals("main")) {
                        utils.back_place = "";
                        finish();
                    } else if (utils.back_place.equals("mySubscription")) {
                        utils.back_place = "main";
                        utils.pager_position = 0;
                        changeFragment(new main_tabs_fragment());
                    } else if (utils.back_place.equals("myAccount")) {
                        utils.back_place = "main";
                        utils.pager_position = 2;
                        changeFragment(new main_tabs_fragment());
                    } else if (utils.back_place.equals("packages")) {

                        // back_place is not changed for the checkout values, so unless something
                        // else updates it, a repeated tap rebuilds the same fragment.
                        changeFragment(new yourPackage());

                    } else if (utils.back_place.equals("addOns")) {
                        changeFragment(new addOns());
                    } else if (utils.back_place.equals("orderSummary")) {

                        changeFragment(new orderSummary());

                    } else if (utils.back_place.equals("InstallmentOrderSummary")) {
                        changeFragment(new installmentOrderSummary());
                    } else if (utils.back_place.equals("paymentsolution")) {
                        changeFragment(new paymentSolution());
                    } else if (utils.back_place.equals("orderConfirmation")) {
                        changeFragment(new orderConfirmation());
                    } else if (utils.back_place.equals("paymentSolution")) {
                        // Both spellings, "paymentsolution" and "paymentSolution", lead to the
                        // same paymentSolution fragment.
                        changeFragment(new paymentSolution());
                    }
                }

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set by
        // CalligraphyConfig.initDefault to views inflated here; a new font therefore only shows
        // after changeArabic or changeEnglish restarts the activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // A restarted instance may already have replaced imgback, so only clear our own view.
        if (imgback == findViewById(R.id.imageView51)) {
            imgback = null;
        }
        super.onDestroy();
    }
    /**
     * Builds the menu, attaches it to this activity and puts all nine items on one side chosen
     * from the current locale; it runs once per onCreate, before any fragment is shown.
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);

        resideMenu.setBackground(R.drawable.drawer);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        // The content shrinks to 60% of its size while the menu is open.
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        itemSubscription = new ResideMenuItem(this, R.drawable.ic_tv_sub, getString(R.string.my_subscription));
        itemPayment   = new ResideMenuItem(this, R.drawable.ic_payment,    getString(R.string.my_payment));
        itemAccount = new ResideMenuItem(this, R.drawable.ic_account,       getString(R.string.my_account_title));
        itemContactUs   = new ResideMenuItem(this, R.drawable.ic_contact,     getString(R.string.contact_us));
        // A resource id of 0 gives these items text only, with no icon.
        itemFAQ = new ResideMenuItem(this, 0,       getString(R.string.faq_section));
        itemPrivacy   = new ResideMenuItem(this, 0,     getString(R.string.privacy_title));
        itemTerms = new ResideMenuItem(this, 0, getString(R.string.terms_title));
        itemLogout   = new ResideMenuItem(this, 0,     getString(R.string.log_out));
        itemLanguage = new ResideMenuItem(this, 0, getString(R.string.change_lang));

        itemSubscription.setOnClickListener(this);
        itemPayment.setOnClickListener(this);
        itemAccount.setOnClickListener(this);
        itemContactUs.setOnClickListener(this);
        itemFAQ.setOnClickListener(this);
        itemPrivacy.setOnClickListener(this);
        itemTerms.setOnClickListener(this);
        itemLogout.setOnClickListener(this);
        itemLanguage.setOnClickListener(this);

        // The locale's string form is matched by substring: "en_US" contains "en" and opens on the
        // left, while "ar" or "ar_EG" opens on the right.
        Locale current = getResources().getConfiguration().locale;

        // English layouts open the menu from the left, others from the right
        if (String.valueOf(current).contains("en")) {

            resideMenu.addMenuItem(itemSubscription, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemPayment, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemAccount, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemContactUs, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemFAQ, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemPrivacy, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemTerms, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemLanguage, ResideMenu.DIRECTION_LEFT);

            // Swipe opening is turned off for the side that holds the items, so a swipe gesture
            // does not open the menu.
            resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

        }else {

            resideMenu.addMenuItem(itemSubscription, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemPayment, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemAccount, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemContactUs, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemFAQ, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemPrivacy, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemTerms, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_RIGHT);
            resideMenu.addMenuItem(itemLanguage, ResideMenu.DIRECTION_RIGHT);

            resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        }


    }

    /**
     * Every branch falls through to resideMenu.closeMenu at the end, so the menu closes even when
     * a dialog or another activity opens.
     */
    @Override
    public void onClick(View view) {


        if (view == itemSubscription){
            // The first four items reuse main_tabs_fragment and differ only in the page index
            // stored in utils.pager_position before the fragment is created: 0 subscription, 1
            // payment, 2 account, 3 contact.
            utils.pager_position=0;
            changeFragment(new main_tabs_fragment());
        }else if (view == itemPayment){
            utils.pager_position=1;
            changeFragment(new main_tabs_fragment());
        }else if (view == itemAccount){
            utils.pager_position=2;
            // Only the account item sets back_place. Back from it goes to tab 0 first, and the
            // next press closes the activity.
            utils.back_place="mySubscription";
            changeFragment(new main_tabs_fragment());
        }else if (view == itemContactUs){

            utils.pager_position=3;
            changeFragment(new main_tabs_fragment());

        }else if (view == itemFAQ){


            // Both outcomes carry the same link extra; connectivity only picks which activity
            // receives it. The privacy and terms items follow the same pattern with their own URL
            // strings.
            if (!utils.isConnectionAvailable(ResideMenuMainActivity.this)) {

                Intent nocon = new Intent(ResideMenuMainActivity.this, NoInternetConnection.class);
                nocon.putExtra("link",getString(R.string.faq_url));
                startActivity(nocon);

            }else {

                Intent blink = new Intent(ResideMenuMainActivity.this, WebBrowser.class);
                blink.putExtra("link",getString(R.string.faq_url));
                startActivity(blink);
            }



        }else if (view == itemLanguage){

            Locale current = getResources().getConfiguration().locale;

            // The target is the opposite of the current language: any locale whose string contains
            // "en" switches to Arabic, and every other locale switches to English.
            if (String.valueOf(current).contains("en")) {

                changeArabic();

            }else {
                changeEnglish();
            }


        }else if (view == itemPrivacy){

            if (!utils.isConnectionAvailable(ResideMenuMainActivity.this)) {
                Intent nocon = new Intent(ResideMenuMainActivity.this, NoInternetConnection.class);
                nocon.putExtra("link",getString(R.string.privacy_url));
                startActivity(nocon);

            }else {
                Intent blink = new Intent(ResideMenuMainActivity.this, WebBrowser.class);
                blink.putExtra("link",getString(R.string.privacy_url));
                startActivity(blink);
            }


        }else if (view == itemTerms){
            if (!utils.isConnectionAvailable(ResideMenuMainActivity.this)) {
                Intent nocon = new Intent(ResideMenuMainActivity.this, NoInternetConnection.class);
                nocon.putExtra("link",getString(R.string.terms_url));
                startActivity(nocon);

            }else {
                Intent blink = new Intent(ResideMenuMainActivity.this, WebBrowser.class);
                blink.putExtra("link",getString(R.string.terms_url));
                startActivity(blink);
            }


        }else if (view == itemLogout){

            final Dialog dialog = new Dialog(ResideMenuMainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customdialogealertcall);

            TextView text = (TextView) dialog.findViewById(R.id.text);
            TextView view1 = (TextView) dialog.findViewById(R.id.textt);

            text.setText(getString(R.string.are_sure_logout));

            Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
            Button dialogButtonca = (Button) dialog.findViewById(R.id.dialogButtonca);
            // The ids and labels are crossed: dialogButtonOK shows the cancel text and only
            // dismisses, while dialogButtonca shows yes and performs the logout.
            dialogButtonOK.setText(getString(R.string.cancel));
            dialogButtonca.setText(getString(R.string.yes));

            dialogButtonca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    utils.pager_position=0;
                    // Emptying the token is what logs the user out, since SplashScreen sends
                    // anyone with an empty token to Login. commit writes synchronously, so the
                    // value is stored before Login starts.
                    SharedPreferences settings = getApplicationContext().getSharedPreferences("mybeINPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("token", "");
                    editor.commit();

                    Intent i = new Intent(ResideMenuMainActivity.this,Login.class);
                    // ActiveAdv is "false" here, whereas SplashScreen passes "true" when it opens
                    // Login for a user with no token.
                    i.putExtra("ActiveAdv","false");
                    startActivity(i);
                    // Finishing removes this screen from the task, so back from Login cannot
                    // return to the signed-in menu.
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });

            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();



        }

        resideMenu.closeMenu();
    }

    /**
     * Replaces whatever occupies main_fragment without adding to the back stack; that is why
     * utils.back_place drives back navigation instead of the fragment manager.
     */
    private void changeFragment(Fragment targetFragment){


        try {

            // Releases views the previous fragment excluded from menu gestures; failures are
            // ignored so the transaction still runs.
            resideMenu.clearIgnoredViewList();

        }catch (Exception e){

        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    /**
     * Returns the static menu, the one created by the most recent setUpMenu call.
     */
    public ResideMenu getResideMenu(){
        return resideMenu;
    }

    /**
     * Both callbacks are empty: the listener is registered but reacts to nothing.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {

        }
    };

    /**
     * Runs when an AsyncTask posts its result on the UI thread. It sets the process default locale and the resources
     * configuration, persists the choice, then restarts this activity with its own intent so
     * onCreate rebuilds the menu on the Arabic side.
     */
    public void changeArabic(){

        new AsyncTask<Void, Void, Void>() {
            // No background work is done; the useful steps all run in onPostExecute on the UI
            // thread once the task completes.
            @Override protected Void doInBackground(Void... arg0) {
                return null;
            }

            @Override protected void onPostExecute(Void result) {


                String lang = "ar";
                Locale locale = new Locale(lang);
                // The JVM default locale and the resources configuration are both changed, so
                // later string lookups on these resources resolve Arabic text.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                Bidi bidi = new Bidi(lang, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
                bidi.isRightToLeft();

                Application.updateLanguage(ResideMenuMainActivity.this, lang);

                // The new default font only reaches views inflated after the restart below,
                // because each activity's Calligraphy wrapper is set in attachBaseContext.
                CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("beIN Arabic Normal.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                );

                // Starting the same intent and finishing this instance recreates the activity with
                // the new locale and font.
                Intent i=getIntent();   //get the current intent
                startActivity(i);
                finish();
            }

        }.execute();

    }

    /**
     * Same steps as changeArabic, but with "en", a left-to-right Bidi and the Roboto condensed
     * font; after the restart setUpMenu finds "en" and puts the items on the left.
     */
    public void changeEnglish(){

        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... arg0) {
                return null;
            }

            @Override protected void onPostExecute(Void result) {


                String lang = "en";
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());


                Bidi bidi = new Bidi(lang, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
                bidi.isLeftToRight();

                Application.updateLanguage(ResideMenuMainActivity.this, lang);

                CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("RobotoCondensed-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                );

                Intent i=getIntent();   //get the current intent
                startActivity(i);
                finish();
            }

        }.execute();

    }


    /**
     * Same decision table as the imgback listener. An open menu is closed first, and a back_place
     * value that matches none of the cases falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {

        if (resideMenu.isOpened()){
            resideMenu.closeMenu();
        }else {

            // "main" is cleared to an empty string, so a later press that finds that empty value
            // reaches the final else and uses the default handling.
            if (utils.back_place.equals("main")) {
                utils.back_place = "";
                finish();
            } else if (utils.back_place.equals("mySubscription")) {
                utils.back_place = "main";
                utils.pager_position = 0;
                changeFragment(new main_tabs_fragment());
            } else if (utils.back_place.equals("myAccount")) {
                utils.back_place = "main";
                utils.pager_position = 2;
                changeFragment(new main_tabs_fragment());
            } else if (utils.back_place.equals("packages")) {

                changeFragment(new yourPackage());

            } else if (utils.back_place.equals("addOns")) {
                changeFragment(new addOns());
            } else if (utils.back_place.equals("orderSummary")) {

                changeFragment(new orderSummary());

            } else if (utils.back_place.equals("InstallmentOrderSummary")) {
                changeFragment(new installmentOrderSummary());
            } else if (utils.back_place.equals("paymentsolution")) {
                changeFragment(new paymentSolution());
            } else if (utils.back_place.equals("orderConfirmation")) {
                changeFragment(new orderConfirmation());
            } else if (utils.back_place.equals("paymentSolution")) {
                changeFragment(new paymentSolution());
            } else {
                super.onBackPressed();
            }
        }
    }
}
