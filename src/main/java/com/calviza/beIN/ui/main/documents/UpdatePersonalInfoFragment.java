/*
 * Collects a customer's personal details for the subscription flow: birth date, gender, preferred
 * language, ID number, ID expiry date, and front and back ID images. Pickers and choice dialogs
 * write the selections into fields, and initViews redraws the upload icons and the gender and
 * language labels from those fields. Saving requires every field to be set; otherwise the first
 * missing one is reported as a warning. With all fields set, a SaveCustomer request runs behind a
 * loading dialog, and a success opens DocumentVerificationFragment with the returned customer id
 * and both image URIs. onResume marks the personal-information item in the host's nav bar.
 */
package com.calviza.beIN.ui.main.documents;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.SaveCustomer;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.DatePickerFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.choices.Choice;
import com.calviza.beIN.ui.dialogs.choices.ChoicesDialog;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.documents.DocumentVerificationFragment;
import com.calviza.beIN.ui.subscribe.documents.ReviewedDocumentDialog;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.prosonal.CustomerCollectionParams;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class UpdatePersonalInfoFragment extends BaseFragment implements
        View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private TextView idExpiryTxt;
    private TextView uploadBackBtn;
    private EditText idNumberEdittext;
    private TextView uploadFrontBtn;
    /**
     * Image URI for the front of the ID, set in onActivityResult; saving requires it, and it is
     * passed on to the document page together with the back image.
     */
    private Uri IDFrontURI;
    private TextView backBtn, next;
    private TextView title;
    private TextView selectGenderTxt;
    private TextView selectLangBtn;
    private String mParam1;
    /**
     * Null until a birth date is picked, and saveCustomer will not proceed while it is null.
     */
    private String selectedBarthDate;
    /**
     * The expiry value is kept in two forms: the JSON string that saving checks for, and the
     * year-month-day preview shown in idExpiryTxt.
     */
    private String selectedIDExpiryDate = null, selectedIDExpiryDatePreview;
    /**
     * Holds a ConstantsValue code rather than the displayed label; it stays null until a choice is
     * confirmed.
     */
    private String selectedGender = null;
    private String selectedLanguage = null;
    /**
     * Both choice lists are rebuilt by initViews on each call, so their selected flags follow
     * selectedLanguage and selectedGender as they were at that moment.
     */
    final ArrayList<Choice> languageList = new ArrayList<>();
    final ArrayList<Choice> genderList = new ArrayList<>();
    private TextView dateOfBirthEditText;
    private SaveCustomer saveCustomer;
    private LoadingDialog loadingDialog;
    private Uri IDBackURI;


    public UpdatePersonalInfoFragment() {
    }

    /**
     * The arguments bundle is empty; this fragment takes no parameters.
     */
    public static UpdatePersonalInfoFragment newInstance() {
        UpdatePersonalInfoFragment fragment = new UpdatePersonalInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception here, such as a host that is not a SubscriptionActivity, is printed and
        // the nav bar is left unchanged.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Personal_Information);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_personal_info, container, false);
        findViews(view);
        initViews();
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Personal_Information_add_subscriptions);

        return view;
    }

    /**
     * Runs at view creation and after each picked image. A set URI shows the upload_docs icon and
     * an unset one shows the upload icon.
     */
    private void initViews() {
        if (IDBackURI != null) {
            uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
        } else {
            uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);
        }

        if (IDFrontURI != null) {
            uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
        } else {
            uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);
        }


        boolean selectItem = false;

        // The label starts as the select text and is overridden first by English, then by Arabic.
        // For example, selectedLanguage equal to ConstantsValue.Arabic gives the arabic label with
        // only the second choice flagged; any other value keeps the select text with no choice
        // flagged.
        if (selectedLanguage != null && selectedLanguage.equals(ConstantsValue.English)) {
            selectItem = true;
        }

        boolean selectItem2 = false;

        if (selectedLanguage != null && selectedLanguage.equals(ConstantsValue.Arabic)) {
            selectItem2 = true;
        }

        String selectLang = getString(R.string.select);
        String selectLanguageItem = selectItem ? getString(R.string.english) : selectLang;
        selectLanguageItem = selectItem2 ? getString(R.string.arabic) : selectLanguageItem;

        // The list is cleared before refilling, so repeated calls still leave exactly two choices.
        languageList.clear();
        languageList.add(new Choice(getString(R.string.english), selectItem));
        languageList.add(new Choice(getString(R.string.arabic), selectItem2));
        selectLangBtn.setText("" + selectLanguageItem);


        // Gender reuses the same variables and logic, giving the male label, the female label or
        // the select text.
        selectItem = false;

        if (selectedGender != null && selectedGender.equals(ConstantsValue.Male)) {
            selectItem = true;
        }

        selectItem2 = false;

        if (selectedGender != null && selectedGender.equals(ConstantsValue.Female)) {
            selectItem2 = true;
        }

        selectLang = getString(R.string.select);
        selectLanguageItem = selectItem ? getString(R.string.male) : selectLang;
        selectLanguageItem = selectItem2 ? getString(R.string.femal) : selectLanguageItem;

        genderList.clear();
        genderList.add(new Choice(getString(R.string.male), selectItem));
        genderList.add(new Choice(getString(R.string.femal), selectItem2));
        selectGenderTxt.setText(selectLanguageItem);
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.textView);
        selectGenderTxt = view.findViewById(R.id.select_gender_txt);
        idNumberEdittext = view.findViewById(R.id.id_number_edittext);
        selectLangBtn = view.findViewById(R.id.select_lang_btn);
        idExpiryTxt = view.findViewById(R.id.id_expiry_txt);
        uploadFrontBtn = view.findViewById(R.id.upload_front_btn);
        uploadBackBtn = view.findViewById(R.id.upload_back_btn);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        next.setText(R.string.save_continue);
        next.setEnabled(true);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        dateOfBirthEditText = view.findViewById(R.id.date_of_birth_editText);
        dateOfBirthEditText.setOnClickListener(this);
        uploadFrontBtn.setOnClickListener(this);
        uploadBackBtn.setOnClickListener(this);
        selectGenderTxt.setOnClickListener(this);
        selectLangBtn.setOnClickListener(this);
        idExpiryTxt.setOnClickListener(this);
        title.setOnClickListener(this);
    }


    /**
     * The picker's maximum is 31 December of the current year minus 16, so the latest birth year
     * on offer is 16 years back whatever the current month and day are.
     */
    public void showDateOfBirthDialog() {
        DatePickerDialog.OnDateSetListener listener = (datePicker, years, monthOfYear, dayOfMonth) -> {
            // DatePicker months are zero-based. A pick of day 5 in the third month arrives as 2
            // and becomes 3, giving the preview Y-3-5 and Day 5, Month 3, Year Y; the parts are
            // not zero-padded.
            monthOfYear++;
            String preview = years + "-" + monthOfYear + "-" + dayOfMonth;
            // Date kept as a JSON object with Day, Month and Year
            selectedBarthDate = "{\"Day\":" + dayOfMonth + ",\"Month\":" + monthOfYear + ",\"Year\":" + years + "}";
            dateOfBirthEditText.setText("" + preview);
        };

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int age = 16;
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - age);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);

        DatePickerFragment date = DatePickerFragment.newInstanceWithMaxDate(calendar.getTime().getTime(), listener);
        date.show(getFragmentManager(), "d");
    }

    @Override
    public void onClick(View v) {

        if (v == selectGenderTxt) {
            genderDialog();
        } else if (v == title) {
            getActivity().onBackPressed();
        } else if (v == dateOfBirthEditText) {
            showDateOfBirthDialog();
        } else if (v == selectLangBtn) {
            languageDialog();
        } else if (v == idExpiryTxt) {
            showExpirationDialog();
        } else if (v == uploadFrontBtn || v == uploadBackBtn) {
            // Both upload buttons share one picker, and the request code records which side of the
            // ID is being picked.
            ReviewedDocumentDialog.pickImage(this, v == uploadFrontBtn ? ReviewedDocumentDialog.REQUEST_Front : ReviewedDocumentDialog.REQUEST_Back);
        } else if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == next) {
            saveCustomer();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = ReviewedDocumentDialog.pickedImage(getContext(), requestCode, resultCode, data);
        // A null result leaves both URIs unchanged; any request code other than REQUEST_Front is
        // stored as the back image, and initViews then refreshes the icons.
        if (picked == null) return;
        if (requestCode == ReviewedDocumentDialog.REQUEST_Front) IDFrontURI = picked;
        else IDBackURI = picked;
        initViews();
    }

    /**
     * The choice is matched by its displayed title: a case-insensitive match with the male label
     * stores ConstantsValue.Male, and any other title stores Female. The list arrives with the
     * flags from the last initViews run.
     */
    private void genderDialog() {
        ChoicesDialog choicesDialog =
                ChoicesDialog.newInstance(getString(R.string.gender_title), genderList,
                        getString(R.string.confirm), choice -> {
                            selectGenderTxt.setText("" + choice.getTitle());
                            if (choice.getTitle().equalsIgnoreCase(getString(R.string.male))) {
                                selectedGender = ConstantsValue.Male;
                            } else {
                                selectedGender = ConstantsValue.Female;
                            }
                        });
        choicesDialog.show(getFragmentManager(), "ss3");
    }

    /**
     * The minimum date is one second before the current moment, so today and later days can be
     * picked but earlier days cannot.
     */
    public void showExpirationDialog() {
        DatePickerDialog.OnDateSetListener listener = (datePicker, years, monthOfYear, dayOfMonth) -> {
            monthOfYear++;
            selectedIDExpiryDatePreview = years + "-" + monthOfYear + "-" + dayOfMonth;

            // Date kept as a JSON object with Day, Month and Year
            selectedIDExpiryDate = "{\"Day\":" + dayOfMonth + ",\"Month\":" + monthOfYear + ",\"Year\":" + years + "}";

            idExpiryTxt.setText("" + selectedIDExpiryDatePreview);
        };

        DatePickerFragment date = DatePickerFragment.newInstanceWithMinDate(System.currentTimeMillis() - 1000, listener);
        date.show(getFragmentManager(), "d");
    }

    /**
     * Language titles are compared case-sensitively, unlike gender; any title other than the
     * english label stores Arabic.
     */
    private void languageDialog() {
        ChoicesDialog choicesDialog =
                ChoicesDialog.newInstance(getString(R.string.perferd_lang), languageList,
                        getString(R.string.confirm), choice -> {
                            selectLangBtn.setText("" + choice.getTitle());
                            if (choice.getTitle().equals(getString(R.string.english))) {
                                selectedLanguage = ConstantsValue.English;
                            } else {
                                selectedLanguage = ConstantsValue.Arabic;
                            }
                        });
        choicesDialog.show(getFragmentManager(), "ss");
    }

    /**
     * Proceeds only when all seven inputs are set. The ID number counts as set when its text is
     * non-empty, and it is not trimmed, so a value made only of spaces passes.
     */
    private void saveCustomer() {
        String idNumber = idNumberEdittext.getText().toString();
        if (!(selectedBarthDate == null ||
                selectedGender == null ||
                selectedLanguage == null ||
                idNumber.isEmpty() ||
                selectedIDExpiryDate == null ||
                IDBackURI == null ||
                IDFrontURI == null)) {

            CustomerCollectionParams customerCollectionParams = new CustomerCollectionParams();
            startLoadingDialog();

            saveCustomer = new SaveCustomer(customerCollectionParams);
            // A null response only closes the dialog. A success passes the returned id to
            // goToDocumentPage, and a failure shows the server message.
            saveCustomer.setOnResponseListener(response -> {
                stopLoadingDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        goToDocumentPage(response.getData().getId());
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            });
            saveCustomer.execute();
        } else {
            // The checks run in a fixed order, so only the first missing input is reported: birth
            // date, gender, language, ID number, expiry date, front image, then back image.
            if (selectedBarthDate == null) {
                showWarningMessage(getString(R.string.barth_date_empty_msg));
            } else if (selectedGender == null) {
                showWarningMessage(getString(R.string.gender_empty_msg));
            } else if (selectedLanguage == null) {
                showWarningMessage(getString(R.string.language_err_msg));
            } else if (idNumber.isEmpty()) {
                showWarningMessage(getString(R.string.id_empty_msg));
            } else if (selectedIDExpiryDate == null) {
                showWarningMessage(getString(R.string.id_exp_empty_msg));
            } else if (IDFrontURI == null) {
                showWarningMessage(getString(R.string.id_front_empty_msg));
            } else if (IDBackURI == null) {
                showWarningMessage(getString(R.string.id_back_empty_msg));
            }

        }
    }

    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each call replaces loadingDialog with a new dialog, and stopLoadingDialog dismisses only the
     * latest one.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    /**
     * Targets the activity's static container view id, so the document page replaces this form.
     */
    private void goToDocumentPage(String customerId) {
        switchContent(DocumentVerificationFragment.newInstance(
                customerId, IDFrontURI, IDBackURI), SubscriptionActivity.container.getId(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The save request is cancelled after the superclass teardown has run.
        cancelTask(saveCustomer);
    }
}
