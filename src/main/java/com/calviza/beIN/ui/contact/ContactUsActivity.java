/*
 * Hosts a back-button top bar and one content container, and fills the container from the "target"
 * extra, matched case-insensitively. The privacy, terms, FAQ, create-account and contact targets
 * each open their URL in a web view fragment. A contact target that carries a country parcelable
 * opens the contact-centre list instead. With no target extra, or an unknown value, the container
 * stays empty.
 */
package com.calviza.beIN.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.ui.topbar.TopBarFragment;
import com.calviza.beIN.util.ConstantsValue;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout container;

    /**
     * Public keys and values that callers use to build the launching intent.
     */
    public static String TAG_Target = "target";
    public static String TAG_privacy = "privacy";
    /**
     * Shared with ContactUsFragment so that its own fragment swaps land in the same container.
     */
    public static int containerID = R.id.container;
    public static String TAG_terms = "terms";
    private CountryLookupItem country;
    public static String TAG_FAQ = "FAQ";
    public static String TAG_CREATE_ACCOUNT = "TAG_CREATE_ACCOUNT";
    public static String TAG_ContactUs = "ContactUs";
    public static String TAG_Country = "country";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        initView();

        // The extra's string is read again in each branch and compared case-insensitively.
        if (getIntent().hasExtra(TAG_Target)){

            if (getIntent().getStringExtra(TAG_Target).equalsIgnoreCase(TAG_privacy)) {
                String url = ConstantsValue.privacyUrl;

                // Privacy, terms, FAQ and contact all reuse the TermsAndConditions screen type;
                // only create-account uses CreateAccount.
                WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.TermsAndConditions, url);
                switchContent(fragment, containerID, false);
            }else if (getIntent().getStringExtra(TAG_Target).equalsIgnoreCase(TAG_terms)) {
                String url = ConstantsValue.termsAndConditionsUrl ;

                WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.TermsAndConditions, url);
                switchContent(fragment, containerID, false);
            }else if (getIntent().getStringExtra(TAG_Target).equalsIgnoreCase(TAG_FAQ)) {
                String url = ConstantsValue.FAQUrl ;

                WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.TermsAndConditions, url);
                switchContent(fragment, containerID, false);
            }else if (getIntent().getStringExtra(TAG_Target).equalsIgnoreCase(TAG_CREATE_ACCOUNT)) {
                String url = ConstantsValue.CreateAccountUrl ;

                WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.CreateAccount, url);
                switchContent(fragment, containerID, false);
            }else if (getIntent().getStringExtra(TAG_Target).equalsIgnoreCase(TAG_ContactUs) && getIntent().getParcelableExtra(TAG_Country) == null) {
                // Without a country the contact page; with one, the contact centres below mark its own.
                String url = ConstantsValue.contactUrl ;

                WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.TermsAndConditions, url);
                switchContent(fragment, containerID, false);
            }else if (getIntent().getStringExtra(TAG_Target).equalsIgnoreCase(TAG_ContactUs)) {
                country = getIntent().getParcelableExtra(ContactUsActivity.TAG_Country);
                ContactUsFragment fragment = ContactUsFragment.newInstance(country);
                switchContent(fragment, containerID, false);
            }

        }
    }

    /**
     * Required by the interface; no view registers this activity as its listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {

        // The top bar goes into its own container, and its menu button acts as back.
        TopBarFragment topBarFragment = TopBarFragment.newInstance(R.drawable.back_btn);
        switchContent(topBarFragment, R.id.toobbar_container, false);
        topBarFragment.setOnMenuBtnClickedListener(this::onBackPressed);

        container = findViewById(R.id.container);
    }
}
