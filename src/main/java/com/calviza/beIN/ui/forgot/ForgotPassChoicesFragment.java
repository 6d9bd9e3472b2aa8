/*
 * Screen for recovering an account, with two collapsible panels. One panel sends a smart card
 * number to retrieve a username. The other requests a password-change code by smart card or by
 * username. Every click goes through onClick. The radio buttons set changPassType and reshape the
 * one shared input field, and verifyChangePassword chooses the request from that field's mode.
 * Each request shows a loading dialog and builds an API object whose listener dismisses the
 * dialog, then shows a message or, on success with an enk value, replaces the container with
 * ForgotPasswordFragment.
 */
package com.calviza.beIN.ui.forgot;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.RetrieveUserName;
import com.calviza.beIN.api.SendCodeBySmartCard;
import com.calviza.beIN.api.SendCodeByUserName;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

public class ForgotPassChoicesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Starts as SmartCard, so verifying before either radio button is tapped sends the field text
     * as a smart card number.
     */
    ChangPassType changPassType = ChangPassType.SmartCard;
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    private SendCodeBySmartCard sendCodeBySmartCard;
    private SendCodeByUserName sendCodeByUserName;
    private RetrieveUserName retrieveUserName;
    /**
     * Only the most recently created dialog is referenced, and that is the one stopLoadingDialog
     * dismisses.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout retrieveMyUsernameBtn;
    private EditText retrieveUsernameCardEditText;
    private ImageView arrowIc;
    private LinearLayout retrieveUsernameContainer;
    private TextView title;
    private TextView verifyRetrieveUsernameBtn;
    private LinearLayout changePasswordBtn;
    private ImageView changePasswordArrowIc;
    private LinearLayout changePasswordContainer;
    private RadioButton smartCardNumberRadioButton;
    private RadioButton usernameRadioButton2;
    private TextView changePassTitleTxt;
    private EditText changePassCardEditText;
    private TextView verifyChangePasswordBtn;

    public static ForgotPassChoicesFragment newInstance() {
        // Delegates with an empty string, so the argument bundle always holds ARG_PARAM1.
        return newInstance("");
    }

    public static ForgotPassChoicesFragment newInstance(final String param1) {
        final ForgotPassChoicesFragment fragment = new ForgotPassChoicesFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ForgotPassChoicesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_pass_choices, container, false);
        initView(view);
        // Hides the keyboard when the view is created, so no keyboard is left over from the
        // previous screen.
        hideKeyboard(getActivity());
        return view;
    }

    private void initView(View view) {
        retrieveMyUsernameBtn = (LinearLayout) view.findViewById(R.id.retrieve_my_username_btn);
        arrowIc = (ImageView) view.findViewById(R.id.arrow_ic);
        retrieveUsernameContainer = (LinearLayout) view.findViewById(R.id.retrieve_username_container);
        retrieveUsernameCardEditText = (EditText) view.findViewById(R.id.retrieve_username_card_editText);
        title = (TextView) view.findViewById(R.id.title);
        verifyRetrieveUsernameBtn = (TextView) view.findViewById(R.id.verify_retrieve_username_btn);
        changePasswordBtn = (LinearLayout) view.findViewById(R.id.change_password_btn);
        changePasswordArrowIc = (ImageView) view.findViewById(R.id.change_password_arrow_ic);
        changePasswordContainer = (LinearLayout) view.findViewById(R.id.change_password_container);
        smartCardNumberRadioButton = (RadioButton) view.findViewById(R.id.smart_card_number_radioButton);
        usernameRadioButton2 = (RadioButton) view.findViewById(R.id.username_radioButton2);
        changePassTitleTxt = (TextView) view.findViewById(R.id.change_password_title_txt);
        changePassCardEditText = (EditText) view.findViewById(R.id.change_pass_card_editText);
        verifyChangePasswordBtn = (TextView) view.findViewById(R.id.verify_chagne_pass_btn);

        retrieveMyUsernameBtn.setOnClickListener(this);
        verifyRetrieveUsernameBtn.setOnClickListener(this);
        changePasswordBtn.setOnClickListener(this);
        smartCardNumberRadioButton.setOnClickListener(this);
        usernameRadioButton2.setOnClickListener(this);
        verifyChangePasswordBtn.setOnClickListener(this);
        // The title doubles as a back control and is routed to the activity's onBackPressed in
        // onClick.
        title.setOnClickListener(this);
    }

    /**
     * Matches the clicked view by identity against the fields set in initView. A view that is not
     * one of them falls through and nothing happens.
     */
    @Override
    public void onClick(View v) {
        if (v == retrieveMyUsernameBtn) {
            showRetrieveUsernameView();
        } else if (v == title) {
            getActivity().onBackPressed();
        } else if (v == verifyRetrieveUsernameBtn) {
            verifyRetrieveUsername();
        } else if (v == changePasswordBtn) {
            showChangePassworView();
        } else if (v == smartCardNumberRadioButton) {
            changePassWithCard();
        } else if (v == usernameRadioButton2) {
            changePassWithUsername();
        } else if (v == verifyChangePasswordBtn) {
            verifyChangePassword();
        }

    }

    private void verifyChangePassword() {
        // Dispatches on the mode last chosen with the radio buttons. Any value other than
        // SmartCard takes the username path.
        if (changPassType == ChangPassType.SmartCard)
            sendCodeBySmartCard();
        else
            sendCodeByUsername();
    }

    private void stopLoadingDialog() {
        // Does nothing if no dialog has been shown yet.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    @Override
    public void onDestroy() {
        // Passes each of the three request fields to cancelTask, including any that are still null
        // because that request was never made.
        cancelTask(retrieveUserName);
        cancelTask(sendCodeByUserName);
        cancelTask(sendCodeBySmartCard);
        super.onDestroy();
    }

    /**
     * Hides the keyboard and checks the connection, then reads the card text. Empty text only
     * shows a warning. Otherwise a loading dialog opens and a RetrieveUserName request is built
     * whose listener reports the result.
     */
    private void verifyRetrieveUsername() {
        hideKeyboard(getActivity());
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            final String smartCard = retrieveUsernameCardEditText.getText().toString();
            if (!smartCard.isEmpty()) {
                startLoadingDialog();
                retrieveUserName = new RetrieveUserName(smartCard);
                retrieveUserName.setOnResponseListener(baseResponse -> {
                    try {

                        // Dismisses the dialog first, so it closes whatever the response holds.
                        stopLoadingDialog();
                        // A null response only closes the dialog, with no message shown.
                        if (baseResponse != null) {
                            if (baseResponse.isSuccess()) {
                                showMessage(getString(R.string.retrieve_user_title), getString(R.string.retrieve_user_msg));
                                // The field is cleared only on success, so after a failure the
                                // user can correct the number and resend it.
                                retrieveUsernameCardEditText.setText("");
                            } else {
                                showWarningMessage(baseResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        // An exception thrown while handling the response is only printed. The
                        // dialog has already been dismissed by then.
                        e.printStackTrace();
                    }
                });
            } else {
                showWarningMessage(getString(R.string.add_samt_error));
            }
        } else
            noInternetConnection();
    }


    /**
     * Switches the shared field to username mode: text input, a 30 character limit and a cleared
     * field.
     */
    private void changePassWithUsername() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Change_Password_Username_Page);
        // Sets the mode before reconfiguring the field, so a verify tap after this sends a
        // username request.
        changPassType = ChangPassType.Username;
        changePassTitleTxt.setText(R.string.username);
        changePassCardEditText.setHint(R.string.bein_username);
        changePassCardEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Clears the field because text typed in the other mode, such as card digits, is not a
        // valid username.
        changePassCardEditText.setText("");
        final InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(30);
        try {

            // setFilters replaces the whole filter array, so switching here drops the 11 character
            // limit that card mode set.
            changePassCardEditText.setFilters(FilterArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the shared field to smart card mode: numeric input, an 11 character limit and a
     * cleared field. Typing beyond 11 digits is blocked by the LengthFilter.
     */
    private void changePassWithCard() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Change_Password_Smartcard_Number_Page);
        changPassType = ChangPassType.SmartCard;
        changePassTitleTxt.setText(R.string.smart_card);
        changePassCardEditText.setHint(R.string.your_smart_card_number);
        changePassCardEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        changePassCardEditText.setText("");
        final InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(11);
        try {

            changePassCardEditText.setFilters(FilterArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the username panel and swaps its arrow icon. Whichever state this panel ends in, the
     * change-password panel is collapsed, so this tap never leaves both panels open.
     */
    private void showRetrieveUsernameView() {
        if (retrieveUsernameContainer.getVisibility() == View.GONE) {
            arrowIc.setImageResource(R.drawable.arrow_collapse);
            retrieveUsernameContainer.setVisibility(View.VISIBLE);
        } else {
            arrowIc.setImageResource(R.drawable.arrow_expand);
            retrieveUsernameContainer.setVisibility(View.GONE);
        }
        changePasswordArrowIc.setImageResource(R.drawable.arrow_expand);
        changePasswordContainer.setVisibility(View.GONE);
    }

    /**
     * Mirrors showRetrieveUsernameView: it toggles the change-password panel and always collapses
     * the username panel.
     */
    private void showChangePassworView() {
        if (changePasswordContainer.getVisibility() == View.GONE) {
            changePasswordArrowIc.setImageResource(R.drawable.arrow_collapse);
            changePasswordContainer.setVisibility(View.VISIBLE);
        } else {
            changePasswordArrowIc.setImageResource(R.drawable.arrow_expand);
            changePasswordContainer.setVisibility(View.GONE);
        }
        arrowIc.setImageResource(R.drawable.arrow_expand);
        retrieveUsernameContainer.setVisibility(View.GONE);
    }


    private void sendCodeByUsername() {
        // Unlike verifyRetrieveUsername, this checks the connection before hiding the keyboard, so
        // with no connection the keyboard stays up.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            hideKeyboard(getActivity());
            final String username = changePassCardEditText.getText().toString();
            if (!username.isEmpty()) {
                startLoadingDialog();
                sendCodeByUserName = new SendCodeByUserName(username);
                // Success moves on only when the response data carries a non-null enk. With a null
                // enk the dialog closes and nothing else happens.
                sendCodeByUserName.setOnResponseListener(baseResponse -> {
                    try {

                        stopLoadingDialog();
                        if (baseResponse != null) {
                            if (baseResponse.isSuccess()) {
                                final String enk = baseResponse.getData().getEnk();
                                if (enk != null) {
                                    // Clears the field before navigating, so returning to this
                                    // screen shows an empty input.
                                    changePassCardEditText.setText("");
                                    // Passes the username captured when the request was made, not
                                    // the field's current text.
                                    goToForgotPassword(username, enk);
                                }
                            } else {
                                showWarningMessage(baseResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                showWarningMessage(getString(R.string.empty_your_username));
            }
        } else
            noInternetConnection();
    }


    /**
     * Same flow as sendCodeByUsername, but it sends the card number and warns with the empty smart
     * card message when the field is blank.
     */
    private void sendCodeBySmartCard() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            hideKeyboard(getActivity());
            final String smartcard = changePassCardEditText.getText().toString();
            if (!smartcard.isEmpty()) {
                startLoadingDialog();
                sendCodeBySmartCard = new SendCodeBySmartCard(smartcard);
                sendCodeBySmartCard.setOnResponseListener(baseResponse -> {
                    try {

                        stopLoadingDialog();
                        if (baseResponse != null) {
                            if (baseResponse.isSuccess()) {
                                final String enk = baseResponse.getData().getEnk();
                                if (enk != null) {
                                    changePassCardEditText.setText("");
                                    goToForgotPassword(smartcard, enk);
                                }
                            } else {
                                showWarningMessage(baseResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                showWarningMessage(getString(R.string.empty_your_smartcard));
            }
        } else
            noInternetConnection();
    }

    /**
     * Reads changPassType when the response arrives. If the user switches radio buttons while a
     * request is pending, the new mode is what ForgotPasswordFragment receives.
     */
    private void goToForgotPassword(final String txt, final String enk) {
        ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance(changPassType, txt, enk);
        switchContent(fragment, R.id.container, true);
    }

}
