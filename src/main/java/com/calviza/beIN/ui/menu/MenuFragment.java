/*
 * Builds a full-screen dialog menu whose entries depend on whether a user is signed in, with the
 * login state, current language and biometric setting read from LocalStorageManager. The view is
 * built in two steps: findViews binds the widgets and routes every click to onClick, then
 * initViewWithData fills them from storage. onClick sends each tap one of three ways: to the host
 * through OnMainMenuItemClickListener, to ContactUsActivity with a target extra, or to a
 * confirmation, sign-out or delete-account dialog. The host creates it with newInstance and sets
 * the listener separately, because the listener is held only in a field and is not stored in the
 * arguments.
 */
package com.calviza.beIN.ui.menu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.contact.ContactUsActivity;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.dialogs.DeleteAccountDialog;
import com.calviza.beIN.ui.dialogs.SignOutDialogFragment;
import com.calviza.beIN.ui.login.BiometricUtils;
import com.calviza.beIN.ui.topbar.TopBarFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.LocaleHelper;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

public class MenuFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument key read in onCreate; newInstance does not put it, and onCreateView overwrites
     * hasLoginUser from storage before the views use it.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key shared by newInstance (write) and onCreate (read) for the country parcelable.
     */
    private static String ARG_CountryLookup = "CountryLookupItem";

    /**
     * Host callback, held only in memory; onClick null-checks it before every call, so a menu with
     * no listener still dismisses on those entries.
     */
    private OnMainMenuItemClickListener onMainMenuItemClickListener;
    /**
     * Decides which container is shown: true shows activeContainer, false shows contactContainer.
     */
    private boolean hasLoginUser;

    private LocalStorageManager storageManager;



    //views:
    private TopBarFragment topBar;
    private TextView usernameET, signOutBtn,bnDeleteAccount, termsBtn, privacyBtn;
    private TextView subscribeBtn, accountBtn, paymentBtn, ordersBtn, langEnglishBtn, arabicLangBtn,tvGuideBtn;
    private TextView contactBtn, contactBtn2, faqBtn, faqBtn2;
    private LinearLayout activeContainer, contactContainer, loginWithTouchContainer;
    private SwitchCompat loginWithTouchSwitch;
    /**
     * Used only when opening the contact screen, where it is passed as an extra; null if the
     * fragment had no arguments.
     */
    private CountryLookupItem country;


    /**
     * Chooses the window's open and close animation by language: "ar" gets the Arabic style, and
     * every other code falls back to the English one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window == null) return;
        if (LocalStorageManager.getInstance().getCurrentLanguage().equals("ar")) {
            window.getAttributes().windowAnimations = R.style.menu_anim_ar;
        } else {
            window.getAttributes().windowAnimations = R.style.menu_anim_en;
        }
        //hide keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }


    /**
     * Puts the country into the arguments bundle rather than a field, so it can be read back in
     * onCreate when the system recreates the fragment.
     */
    public static MenuFragment newInstance(CountryLookupItem country) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CountryLookup,country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hasLoginUser = getArguments().getBoolean(ARG_PARAM1);
            country = getArguments().getParcelable(ARG_CountryLookup);
        }
    }

    /**
     * Inflates the menu, reads the login state, wires the views, fills them from storage and logs
     * which variant of the drawer opened.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        hasLoginUser=LocalStorageManager.getInstance().hasActiveUser();
        findViews(view);
        // Must be assigned before initViewWithData, because that method and initLang read
        // storageManager rather than calling getInstance again.
        storageManager=LocalStorageManager.getInstance();
        initViewWithData();
        // The logged event matches the visible variant: Drawer_Menu_Inner for a signed-in user,
        // Drawer_Menu_Outer otherwise.
        if (hasLoginUser){
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Drawer_Menu_Inner);
        }else{
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Drawer_Menu_Outer);
        }
        return view;
    }

    /**
     * Runs after findViews, because every widget it touches must already be bound.
     */
    private void initViewWithData() {
        //topbar
        topBar = (TopBarFragment) getChildFragmentManager().findFragmentById(R.id.toolbar);
        // The top bar is a child fragment found by id; when it is present, its menu button becomes
        // a close button that dismisses this dialog.
        if (topBar != null) {
            topBar.setMenuIcon(R.drawable.close_black_2);
            topBar.hideLogo();
            topBar.setOnMenuBtnClickedListener(this::dismiss);
        }

        if (hasLoginUser) {
            activeContainer.setVisibility(View.VISIBLE);
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            activeContainer.setVisibility(View.GONE);
        }

        //set username
        final String welcome = getString(R.string.welcome_) + " " + storageManager.getAccountname();
        // Builds the text as the welcome string, one space, then the stored account name; for
        // example "Welcome" and "Sara" give "Welcome Sara".
        usernameET.setText(welcome);

        //set lang
        initLang();

        //set touch login
        BiometricUtils biometricUtils = new BiometricUtils(getActivity());
        // The touch-login row is shown only when the device supports the biometric prompt, and the
        // switch starts from the stored flag, not from its layout default.
        if (biometricUtils.isSupportBiometricPrompt()) {
            loginWithTouchContainer.setVisibility(View.VISIBLE);
            boolean isEnable = storageManager.isBiometricEnabled();
            loginWithTouchSwitch.setChecked(isEnable);
        } else {
            loginWithTouchContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Marks the active language by weight: "en" bolds the English button, and any other code bolds
     * the Arabic one.
     */
    private void initLang() {
        if (storageManager.getCurrentLanguage().equals("en")) {
            langEnglishBtn.setTypeface(langEnglishBtn.getTypeface(), Typeface.BOLD);
            arabicLangBtn.setTypeface(arabicLangBtn.getTypeface(), Typeface.NORMAL);
        } else {
            langEnglishBtn.setTypeface(langEnglishBtn.getTypeface(), Typeface.NORMAL);
            arabicLangBtn.setTypeface(arabicLangBtn.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Stretches the dialog window to the whole screen with a transparent background, so the
     * layout's own background shows instead of the default dialog frame.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Binds each widget by id and makes this fragment the click handler for every clickable entry,
     * so all routing lives in onClick.
     */
    private void findViews(View view) {
        usernameET = view.findViewById(R.id.username_editText);
        activeContainer = view.findViewById(R.id.active_container);

        subscribeBtn = view.findViewById(R.id.subscribe_btn);
        accountBtn = view.findViewById(R.id.account_btn);
        paymentBtn = view.findViewById(R.id.payment_btn);
        ordersBtn = view.findViewById(R.id.orders_btn);
        tvGuideBtn = view.findViewById(R.id.tv_guide_btn);
        signOutBtn = view.findViewById(R.id.sign_out_btn);
        bnDeleteAccount = view.findViewById(R.id.bnDeleteAccount);

        contactContainer = view.findViewById(R.id.contact_container);
        contactBtn = view.findViewById(R.id.contact_btn);
        faqBtn = view.findViewById(R.id.faq_btn);
        faqBtn2 = view.findViewById(R.id.faq_btn_2);
        contactBtn2 = view.findViewById(R.id.contact_btn_2);

        langEnglishBtn = view.findViewById(R.id.lang_english_btn);
        arabicLangBtn = view.findViewById(R.id.lang_btn);
        termsBtn = view.findViewById(R.id.terms_btn);
        privacyBtn = view.findViewById(R.id.privacy_btn);

        loginWithTouchContainer = view.findViewById(R.id.login_with_touch_container);
        loginWithTouchSwitch = view.findViewById(R.id.login_with_touch_switch);


        contactBtn.setOnClickListener(this);
        contactBtn2.setOnClickListener(this);

        faqBtn.setOnClickListener(this);
        faqBtn2.setOnClickListener(this);
        arabicLangBtn.setOnClickListener(this);
        subscribeBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        paymentBtn.setOnClickListener(this);
        ordersBtn.setOnClickListener(this);
        signOutBtn.setOnClickListener(this);
        bnDeleteAccount.setOnClickListener(this);

        langEnglishBtn.setOnClickListener(this);
        loginWithTouchSwitch.setOnClickListener(this);
        termsBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);
        tvGuideBtn.setOnClickListener(this);

    }


    public OnMainMenuItemClickListener getOnMainMenuItemClickListener() {
        return onMainMenuItemClickListener;
    }

    public void setOnMainMenuItemClickListener(OnMainMenuItemClickListener onMainMenuItemClickListener) {
        this.onMainMenuItemClickListener = onMainMenuItemClickListener;
    }


    /**
     * Each branch compares the tapped view by identity with a bound field. Most branches end with
     * dismiss; the language buttons do not, since they call reopenApp instead.
     */
    @Override
    public void onClick(View view) {
        // Both contact buttons (one per container) open the same screen, and only this target also
        // carries the country.
        if (view == contactBtn || view == contactBtn2) {
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            intent.putExtra(ContactUsActivity.TAG_Target, ContactUsActivity.TAG_ContactUs);
            intent.putExtra(ContactUsActivity.TAG_Country, country);
            startActivity(intent);
            dismiss();

        } else if (view == subscribeBtn) {
            // The host performs the navigation and the menu closes either way; the same pattern
            // repeats for account, payment, orders and TV guide.
            if (getOnMainMenuItemClickListener() != null) {
                getOnMainMenuItemClickListener().onSubscribeBtnClicked();
            }
            dismiss();
        } else if (view == accountBtn) {
            if (getOnMainMenuItemClickListener() != null) {
                getOnMainMenuItemClickListener().onAccountBtnClicked();
            }
            dismiss();
        } else if (view == paymentBtn) {
            if (getOnMainMenuItemClickListener() != null) {
                getOnMainMenuItemClickListener().onPaymentBtnClicked();
            }
            dismiss();
        } else if (view == ordersBtn) {
            if (getOnMainMenuItemClickListener() != null) {
                getOnMainMenuItemClickListener().onOrdersBtnClicked();
            }
            dismiss();
        }else if(view==tvGuideBtn) {
            if (getOnMainMenuItemClickListener() != null) {
                getOnMainMenuItemClickListener().onTvGuideBtnClicked();
            }
            dismiss();
        } else if (view == loginWithTouchSwitch) {
            if (!storageManager.isBiometricEnabled()) {
                ConfirmationDialog.newInstance(
                        getString(R.string.warning),
                        getString(R.string.bio_activate_msg),
                        getString(R.string.activate),
                        getString(R.string.cancel),
                        new ConfirmationDialog.OnBtnClickListener() {
                            @Override
                            public void onOKBtnClicked() {
                                storageManager.setBiometricStatus(true);
                                loginWithTouchSwitch.setChecked(true);
                            }

                            @Override
                            public void onCancelBtnClicked() {
                                storageManager.setBiometricStatus(false);
                                loginWithTouchSwitch.setChecked(false);
                            }
                        }).show(getFragmentManager(),"Eac");
            } else {
                ConfirmationDialog.newInstance(
                        getString(R.string.warning),
                        getString(R.string.bio_de_activate_msg),
                        getString(R.string.deactivate),
                        getString(R.string.cancel),
                        new ConfirmationDialog.OnBtnClickListener() {
                            @Override
                            public void onOKBtnClicked() {
                                storageManager.setBiometricStatus(false);
                                loginWithTouchSwitch.setChecked(false);
                            }

                            @Override
                            public void onCancelBtnClicked() {
                                storageManager.setBiometricStatus(true);
                                loginWithTouchSwitch.setChecked(true);
                            }
                        }).show( getFragmentManager(),"ac");


            }

        } else if (view == signOutBtn) {
            logout();
        }else if (view == bnDeleteAccount) {
            // The menu is dismissed first, and then the delete-account dialog is shown on the same
            // fragment manager.
            dismiss();
            deleteUserAccount();
        } else if (view == termsBtn) {
            // Terms and privacy each log their own event before opening ContactUsActivity with the
            // matching target; neither passes the country.
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.terms_conditions);
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            intent.putExtra(ContactUsActivity.TAG_Target, ContactUsActivity.TAG_terms);
            startActivity(intent);
            dismiss();
        } else if (view == privacyBtn) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.privacy_policy);
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            intent.putExtra(ContactUsActivity.TAG_Target, ContactUsActivity.TAG_privacy);
            startActivity(intent);
            dismiss();
        } else if (view == faqBtn || view == faqBtn2) {
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            intent.putExtra(ContactUsActivity.TAG_Target, ContactUsActivity.TAG_FAQ);
            startActivity(intent);
            dismiss();
        } else if (view == langEnglishBtn) {
            // Stores the new locale through LocaleHelper and then calls reopenApp; the menu is not
            // dismissed here.
            LocaleHelper.setLocale(getActivity(), "en");
            reopenApp();
        } else if (view == arabicLangBtn) {
            LocaleHelper.setLocale(getActivity(), "ar");
            reopenApp();

        }
    }


    /**
     * Only shows the sign-out dialog, and this menu stays open behind it.
     */
    private void logout() {
        SignOutDialogFragment.newInstance().
                show(getFragmentManager(), "loguot");

    }

    private void deleteUserAccount() {
        DeleteAccountDialog.newInstance().
                show(getFragmentManager(), "deleteaccount");

    }


    /**
     * Implemented by the host to handle navigation. onClick in this class calls only the
     * subscribe, account, payment, orders and TV guide methods, each followed by dismiss.
     */
    public interface OnMainMenuItemClickListener {
        void onSubscribeBtnClicked();

        void onAccountBtnClicked();

        void onPaymentBtnClicked();

        void onOrdersBtnClicked();
        void onTvGuideBtnClicked();

        void onContactBtnClicked();

        void onPrivacyBanClicked(String url);

        void onTermsBtnClicked(String url);

        void onSignOutBtnClicked();

        void onEnglishLangBtnClicked();

        void onArabicLangBtnClicked();
    }

}
