/*
 * Runs the multi-step account registration screen. On a landscape tablet it locks to landscape and
 * finds four step fragments already in the layout: add mobile, add email, personal info and create
 * account. It chains them so that each fragment's completion listener passes its results to the
 * next fragment and switches section visibility, marking one step done and opening the next. On
 * other devices, a launch that carries the countries list starts ContactUsActivity with the
 * create-account target and closes this screen. The top bar's button acts as back in both cases.
 */
package com.calviza.beIN.ui.register;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.contact.ContactUsActivity;
import com.calviza.beIN.ui.menu.MenuFragment;
import com.calviza.beIN.ui.register.account.AddEmailFragment;
import com.calviza.beIN.ui.register.account.AddMobileFragment;
import com.calviza.beIN.ui.register.account.CreateAccountFragment;
import com.calviza.beIN.ui.register.account.PersonInfoFragment;
import com.calviza.beIN.ui.topbar.TopBarFragment;

import java.util.ArrayList;

public class AccountRegistrationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the country list. Its presence is what starts either the tablet flow or
     * the phone redirect in initData.
     */
    public static String ARG_CountriesList = "CountriesList";
    public static final int containerId = R.id.container;
    /**
     * Intent extra key for the selected country, which is handed to the add-mobile fragment
     * together with the list.
     */
    public static String ARG_Country = "country";
    /**
     * These view and fragment references are assigned only in findViewsForTablet, so they stay
     * null on other devices. Each step helper below is reached only from the tablet branch of
     * initData or from the tablet fragment listeners.
     */
    private TextView title;
    private FrameLayout container;
    private FrameLayout free_container;
    private AddMobileFragment fragment_add_mobile;
    private FrameLayout validate_mobile_container;
    private FrameLayout email_container;
    private AddEmailFragment fragment_add_email;
    private LinearLayout validate_mobile_done_container;
    private FrameLayout personal_info_disabled;
    private FrameLayout email_container_disabled;
    private FrameLayout personal_info_container_seperartor;
    private LinearLayout email_done_container;
    private FrameLayout personal_info_container;
    private PersonInfoFragment fragment_personal_info;
    private LinearLayout personal_info_done;
    private FrameLayout finish_account_disabled;
    private CreateAccountFragment fragment_finish_account;
    private LinearLayout fragment_finish_account_section;
    private LinearLayout finish_account_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape tablets are held to landscape and every other device to portrait. The
        // user-variant flags still allow both rotations within that orientation.
        if(isLandscapeTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        setContentView(R.layout.activity_account_registration);
        initData();
    }


    /**
     * The order matters. The top bar is placed first, then the tablet views and fragments are
     * looked up, and only after that are the extras read. fragment_add_mobile must be assigned
     * before setData is called on it.
     */
    private void initData() {
        initView();
        if(isLandscapeTablet()){
             findViewsForTablet();
        }

        if (getIntent().hasExtra(ARG_CountriesList)) {

            ArrayList<CountryLookupItem> countriesData = getIntent().getParcelableArrayListExtra(ARG_CountriesList);
            CountryLookupItem country = getIntent().getParcelableExtra(ARG_Country);
            if(isLandscapeTablet()){
                // The fragment is looked up by id in the layout, so it is null when the current
                // layout does not contain it; in that case the step is skipped.
                if(fragment_add_mobile != null) {
                    fragment_add_mobile.setData(country,countriesData);
                    fragment_add_mobile.initData();
                    // The personal info section stays hidden until the mobile step completes; the
                    // mobile listener shows it again.
                    hidePersonInfoContainer();
                }
            }else{
                // Phones do not run this flow. The create-account request is forwarded to
                // ContactUsActivity, and finish removes this screen from the back stack.
                Intent intent = new Intent(AccountRegistrationActivity.this, ContactUsActivity.class);
                intent.putExtra(ContactUsActivity.TAG_Target,ContactUsActivity.TAG_CREATE_ACCOUNT);
                startActivity(intent);
                finish();
            }
        }
    }




    /**
     * Marks the mobile step as complete by replacing its input area with the done row.
     */
    private void finishMobileContainer() {
        validate_mobile_container.setVisibility(View.GONE);
        validate_mobile_done_container.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the email step as complete and also reveals free_container, which
     * finishPersonInfoContainer shows again later.
     */
    private void finishEmailContainer(){
        email_container.setVisibility(View.GONE);
        email_done_container.setVisibility(View.VISIBLE);
        free_container.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the overlay that blocks the email step and hides its done row, so the email input
     * becomes usable.
     */
    private void enableEmail(){
        email_container_disabled.setVisibility(View.GONE);
        email_done_container.setVisibility(View.GONE);
    }

    /**
     * Same as enableEmail, but for the personal info step.
     */
    private void enablePersonalInfo(){
        personal_info_disabled.setVisibility(View.GONE);
        personal_info_done.setVisibility(View.GONE);
    }

    private void showFinishSection(){
        fragment_finish_account_section.setVisibility(View.VISIBLE);
    }

    private void showPersonInfoContainer(){
        personal_info_container.setVisibility(View.VISIBLE);
        personal_info_container_seperartor.setVisibility(View.VISIBLE);
    }

    private void hidePersonInfoContainer(){
        personal_info_container.setVisibility(View.GONE);
        personal_info_container_seperartor.setVisibility(View.GONE);
    }

    /**
     * Completing personal info reveals the create-account section before the input area is
     * replaced by its done row.
     */
    private void finishPersonInfoContainer(){
        showFinishSection();
        personal_info_container.setVisibility(View.GONE);
        personal_info_done.setVisibility(View.VISIBLE);
        free_container.setVisibility(View.VISIBLE);
    }

    private void enableFinalCreateContaner(){
        finish_account_disabled.setVisibility(View.GONE);
    }

    /**
     * The fragments are wired before the views are looked up. This is fine because the listeners
     * touch these views only when they fire, which happens after this method has returned.
     */
    private void findViewsForTablet() {
        title = findViewById(R.id.textView);
        container = (FrameLayout) findViewById(R.id.container);
        initFragments();
        validate_mobile_done_container = (LinearLayout)findViewById(R.id.validate_mobile_done_container);
        validate_mobile_container = (FrameLayout)findViewById(R.id.validate_mobile_container);
        free_container = (FrameLayout)findViewById(R.id.free_container);
        email_container = (FrameLayout)findViewById(R.id.email_container);
        email_container_disabled = (FrameLayout)findViewById(R.id.email_container_disabled);
        email_done_container = (LinearLayout)findViewById(R.id.email_done_container);
        personal_info_container_seperartor = (FrameLayout)findViewById(R.id.personal_info_container_seperartor);
        personal_info_container = (FrameLayout)findViewById(R.id.personal_info_container);
        personal_info_disabled = (FrameLayout)findViewById(R.id.personal_info_disabled);
        personal_info_done = (LinearLayout)findViewById(R.id.personal_info_done);
        fragment_finish_account_section = (LinearLayout)findViewById(R.id.fragment_finish_account_section);
        finish_account_disabled = (FrameLayout)findViewById(R.id.finish_account_disabled);
        finish_account_done = (LinearLayout)findViewById(R.id.finish_account_done);

        // Giving the disabled overlays a click listener makes them clickable, so they consume
        // taps. Because onClick does nothing, taps on a step that is not yet open have no effect.
        personal_info_disabled.setOnClickListener(this);
        email_container_disabled.setOnClickListener(this);
        finish_account_disabled.setOnClickListener(this);
        title.setOnClickListener(this);
    }


    /**
     * The listeners read fragment_add_email, fragment_personal_info and fragment_finish_account
     * from the fields at the moment they fire. Assigning those fields further down in this method
     * is therefore enough.
     */
    private void initFragments(){
        fragment_add_mobile = (AddMobileFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_add_mobile);
        if(fragment_add_mobile != null){
            // Mobile step done: country, enkm and mobile identifier go to the email fragment,
            // whose setData also resets its input. The email step is then opened and the personal
            // info section shown.
            fragment_add_mobile.setOnMobileAddedListener((country, enkm, mobileIdentifier)->{
                fragment_add_email.setData(country,enkm,mobileIdentifier);
                finishMobileContainer();
                enableEmail();
                showPersonInfoContainer();
            });
        }

        fragment_add_email = (AddEmailFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_add_email);
        if(fragment_add_email != null){
            // Email step done: the five values the email fragment collected, including the city
            // list, are forwarded to the personal info fragment once its step is enabled.
            fragment_add_email.setOnEmailAddedListener((country,enkm,cities,mobileIdentifier,emailIdentifier)->{
                finishEmailContainer();
                enablePersonalInfo();
                fragment_personal_info.setData(country,enkm,cities,mobileIdentifier,emailIdentifier);
            });
        }

        fragment_personal_info = (PersonInfoFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_personal_info);
        if(fragment_personal_info != null){
            // Personal info done: the create-account step is unlocked and receives the collected
            // data through initData.
            fragment_personal_info.setOnPersonalInfoAddedListener((data)->{
                finishPersonInfoContainer();
                enableFinalCreateContaner();
                fragment_finish_account.initData(data);
            });
        }


        fragment_finish_account = (CreateAccountFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_finish_account);
    }

    /**
     * The top bar uses the back drawable, and its menu button is rerouted to onBackPressed.
     */
    private void initView() {
        final TopBarFragment fragment = TopBarFragment.newInstance(R.drawable.back_btn);
        fragment.setOnMenuBtnClickedListener(() -> {
            onBackPressed();
        });
        switchContent(fragment, R.id.toobbar_container, false);
        container = (FrameLayout) findViewById(R.id.container);
    }

    private void openMenu() {
        MenuFragment menu = MenuFragment.newInstance(null);
        menu.show(getSupportFragmentManager(),"menu");
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
