/*
 * Collects first, middle and last name, address, a city from a list passed in the arguments, and a
 * date of birth, then sends them with the enkm and the mobile and email identifiers as
 * RegistrationData through VerifyRegistrationData. On success the enkm from the response goes
 * either to an OnPersonalInfoAddedListener on a landscape tablet or into a CreateAccountFragment
 * that replaces this one in the container. The chosen city is put into the arguments bundle in
 * onPause and read back in initDta from onResume, so it survives a rebuilt view. The birth date is
 * kept as a JSON-shaped string, and that string being non-null is what marks a date as chosen.
 */
package com.calviza.beIN.ui.register.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.CityLookupApi;
import com.calviza.beIN.api.v2.RegistrationData;
import com.calviza.beIN.api.v2.VerifyRegistrationData;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.beans.MobileValidationCodeEnkm;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.DatePickerFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonInfoFragment extends BaseFragment implements View.OnClickListener {
    private EditText firstNameEditText;
    private EditText middleNameEditText;
    private EditText lastNameEditText;
    private TextView dateOfBirthEditText;
    private EditText addressEditText;
    private TextView backBtn, confirmBtn;

    private TextView selectCity;
    private ArrayList<City> mCitiesList;
    private City currentSelectedCity;
    private VerifyRegistrationData verifyRegistrationData;
    private CityLookupApi cityLookupApi;
    private LoadingDialog loadingDialog;
    private String currentCountryId;
    private String selectedBarthDate;
    private String enkm;
    /**
     * Keys shared by newInstance and onCreate to pass values through the arguments bundle.
     */
    private static String ARG_Country = "ARG_Country";
    private static String ARG_CitiesList = "list";
    private static String ARG_enkm = "ARG_enkm";
    private static String ARG_email_identifier = "email_identifier";
    private static String ARG_mobile_identifier = "mobile_identifier";
    /**
     * Used only at runtime by onPause and initDta to keep the chosen city in the arguments bundle.
     */
    private String ARG_SelectedCity = "select_city";


    /**
     * Opens a picker whose latest selectable date is 31 December of the year 16 years before the
     * current one, e.g. current year Y gives a maximum of Y−16-12-31.
     */
    public void showDateOfBirthDialog() {

        DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> {
            // Picker months are zero-based, so March arrives as 2 and becomes 3; the label then
            // reads like "Y-3-5", without zero padding.
            int month = monthOfYear + 1;
            String date = year + "-" + month + "-" + dayOfMonth;

            // Builds the JSON sent to the server, e.g. {"Day":5,"Month":3,"Year":…} with plain
            // numbers.
            selectedBarthDate = "{\"Day\":" + dayOfMonth + ",\"Month\":" + month + ",\"Year\":" + year + "}";

            // The label is display only; the request uses selectedBarthDate.
            dateOfBirthEditText.setText("" + date);
        };
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(System.currentTimeMillis());

        // latest selectable birth date is the end of the year 16 years ago
        calender.set(Calendar.YEAR, calender.get(Calendar.YEAR) - 16);
        // Month index 11 is December in Calendar's zero-based months.
        calender.set(Calendar.MONTH, 11);
        calender.set(Calendar.DAY_OF_MONTH, 31);
        DatePickerFragment.newInstanceWithMaxDate(calender.getTime().getTime(), listener).show(getChildFragmentManager(), "d");

    }


    /**
     * The city list travels as a parcelable list so it survives fragment recreation.
     */
    public static PersonInfoFragment newInstance(String country, String enkm, ArrayList<City> citiesList, String mobile_identifier, String Email_identifire) {
        PersonInfoFragment fragment = new PersonInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Country, country);
        args.putString(ARG_enkm, enkm);
        args.putString(ARG_mobile_identifier, mobile_identifier);
        args.putString(ARG_email_identifier, Email_identifire);
        args.putParcelableArrayList(ARG_CitiesList, citiesList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These empty defaults last only until onCreate; with arguments present they are replaced by
     * getString, which yields null for a missing key.
     */
    private String mobile_identifier = "";
    private String email_identifier = "";

    /**
     * Sets the fields directly; onCreate then overwrites all five when arguments exist.
     */
    public void setData(String country, String enkm, ArrayList<City> citiesList, String mobile_identifier, String email_identifier) {
        this.mobile_identifier = mobile_identifier;
        this.email_identifier = email_identifier;
        this.enkm = enkm;
        this.currentCountryId = country;
        this.mCitiesList = citiesList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mobile_identifier = getArguments().getString(ARG_mobile_identifier);
            email_identifier = getArguments().getString(ARG_email_identifier);
            enkm = getArguments().getString(ARG_enkm);
            currentCountryId = getArguments().getString(ARG_Country);
            mCitiesList = getArguments().getParcelableArrayList(ARG_CitiesList);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parent = inflater.inflate(R.layout.fragment_create_personal_info, container, false);
        initView(parent);

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Personal_Information_Page);


        return parent;
    }

    private void initView(View parent) {

        backBtn = parent.findViewById(R.id.back_btn);
        backBtn.setText(R.string.back);
        confirmBtn = parent.findViewById(R.id.next);
        // Enabled and relabelled here rather than relying on the layout's values.
        confirmBtn.setEnabled(true);
        confirmBtn.setText(R.string.save_continue);
        selectCity = parent.findViewById(R.id.city);

        firstNameEditText = parent.findViewById(R.id.full_name_editText);
        // Capitalises the first letter of each sentence typed into the field.
        firstNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        middleNameEditText = parent.findViewById(R.id.middle_name_editText);
        middleNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        lastNameEditText = parent.findViewById(R.id.last_name_editText);
        lastNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        dateOfBirthEditText = parent.findViewById(R.id.date_of_birth_editText);
        addressEditText = parent.findViewById(R.id.address_editText);
        addressEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        confirmBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        selectCity.setOnClickListener(this);
        dateOfBirthEditText.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view == selectCity) {
            selectCityDialog();
        } else if (view == dateOfBirthEditText) {
            showDateOfBirthDialog();
        } else if (view == backBtn) {
            // Back is delegated to the activity's own back handling.
            getActivity().onBackPressed();
        } else if (view == confirmBtn) {
            createAccount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            if (getArguments() != null) {
                // The arguments bundle outlives the view, so initDta can restore the city; null is
                // stored if none was chosen.
                getArguments().putParcelable(ARG_SelectedCity, currentSelectedCity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void selectCityDialog() {


        // With no city list, the tap does nothing and shows no message.
        if (mCitiesList != null) {
            // The callback updates both the label and the field, and the current choice is passed
            // in as the preselected city.
            SelectCityDialog.newInstance(mCitiesList, currentSelectedCity, selectedCity -> {
                        selectCity.setText("" + selectedCity.getName());
                        currentSelectedCity = selectedCity;

                    }
            ).show(getFragmentManager(), "d");
        }
    }

    private void getCitiesList() {
        cityLookupApi = new CityLookupApi(currentCountryId, null);
        // Replaces the list only on a successful response; on failure or null the previous list
        // stays.
        cityLookupApi.setOnResponseListener(response -> {
            if (response != null) {
                if (response.isSuccess()) {
                    mCitiesList = response.getData();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the verification and city requests and dismisses the loader, so none outlives
        // the fragment.
        cancelTask(verifyRegistrationData);
        cancelTask(cityLookupApi);
        stopLoading();
        super.onDestroy();
    }

    private void createAccount() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            String firstName = firstNameEditText.getText().toString();
            String middleName = middleNameEditText.getText().toString();
            String lastName = lastNameEditText.getText().toString();
            String address = addressEditText.getText().toString();


            // Middle name is the only field not required.
            if (!firstName.isEmpty() &&
                    !lastName.isEmpty() && currentSelectedCity != null &&
                    !address.isEmpty() && selectedBarthDate != null) {

                startLoading();
                RegistrationData registrationData = new RegistrationData();
                registrationData.setAddress(address);
                // The numeric city id is turned into a string by concatenation.
                registrationData.setCityId("" + currentSelectedCity.getID());
                registrationData.setDobAsAJson(selectedBarthDate);
                registrationData.setEnkm(enkm);
                registrationData.setFirstName(firstName);
                registrationData.setMiddleName(middleName);
                registrationData.setLastName(lastName);
                registrationData.setMobileIdentifier(mobile_identifier);
                registrationData.setEmailIdentifier(email_identifier);

                verifyRegistrationData = new VerifyRegistrationData(registrationData);
                try {
                    // The response is handled by createAccountResponse; any exception while
                    // attaching the listener is printed and the loader stays shown.
                    verifyRegistrationData.setOnResponseListener(this::createAccountResponse);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } else if (firstName.isEmpty()) {
                showWarningMessage("Please enter your First Name");
            } else if (lastName.isEmpty()) {
                showWarningMessage("Please enter your Last Name");
            } else if (currentSelectedCity == null) {
                showWarningMessage(getString(R.string.city_empty_msg));
            } else if (address.isEmpty()) {
                showWarningMessage("Please enter your Address.");
            } else if (selectedBarthDate == null) {
                showWarningMessage("Please select your Date of Birth");
            }
        } else {
            noInternetConnection();
        }
    }


    /**
     * Closes the loader on every response; a null response is ignored without a message.
     */
    private void createAccountResponse(BaseResponse<MobileValidationCodeEnkm> response) {
        stopLoading();
        if (response != null) {
            if (response.isSuccess()) {

                goToFinishAccountCreation(response);
            } else {
                showWarningMessage(response.getMessage());
            }
        }

    }

    private void goToFinishAccountCreation(BaseResponse<MobileValidationCodeEnkm> response) {
        // On a landscape tablet the enkm goes to the listener, and with no listener set nothing
        // happens after success.
        if (isLandscapeTablet()) {
            if (getOnPersonalInfoAddedListener() != null) {
                getOnPersonalInfoAddedListener().onPersonalInfoAdded(response.getData().getEnkm());

            }

        } else {
            // Elsewhere the next step replaces this fragment in R.id.container, receiving the enkm
            // from the response.
            switchContent(CreateAccountFragment.newInstance(response.getData().getEnkm()), R.id.container, true);
        }
    }

    /**
     * A new dialog replaces the reference each call, so only the latest one is dismissed by
     * stopLoading.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public OnPersonalInfoAddedListener getOnPersonalInfoAddedListener() {
        return onPersonalInfoAddedListener;
    }

    public void setOnPersonalInfoAddedListener(OnPersonalInfoAddedListener onPersonalInfoAddedListener) {
        this.onPersonalInfoAddedListener = onPersonalInfoAddedListener;
    }

    private OnPersonalInfoAddedListener onPersonalInfoAddedListener;

    /**
     * Callback through which a landscape tablet receives the enkm returned after personal info is
     * saved.
     */
    public interface OnPersonalInfoAddedListener {
        void onPersonalInfoAdded(String enkm);
    }

    @Override
    public void onResume() {
        super.onResume();
        initDta();
    }

    /**
     * Reads the stored city only when none is held, so a choice made in this instance is never
     * overwritten, then repaints the label because a rebuilt view starts blank.
     */
    private void initDta() {
        try {
            if (getArguments() != null) {
                if (currentSelectedCity == null) {
                    currentSelectedCity = getArguments().getParcelable(ARG_SelectedCity);
                }
                if (currentSelectedCity != null) {
                    selectCity.setText("" + currentSelectedCity.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
