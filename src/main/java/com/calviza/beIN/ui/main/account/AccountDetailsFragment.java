/*
 * Shows the user's account screen: profile fields, wallet balance, saved payment cards and wallet
 * transfer history, and lets the user edit language, city, email, password, mobile number and user
 * name. onCreateView binds the views in initView and then creates three requests: account info,
 * credit cards and transfer history. The account response creates a city lookup for the user's
 * country, and only that lookup's response hides the full-screen loading view. Each request object
 * is kept in a field, its result comes back through the listener set right after it is built, and
 * onDestroy cancels them all. Language and city edits both go through updateAccountData, which
 * sends the current language and city together, so both must first be filled from the account
 * response.
 */
package com.calviza.beIN.ui.main.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.AddPaymentOption;
import com.calviza.beIN.api.CityLookupApi;
import com.calviza.beIN.api.GetAccountInfo;
import com.calviza.beIN.api.GetCreditCards;
import com.calviza.beIN.api.RemoveCreditCard;
import com.calviza.beIN.api.SetDeafultCreditCard;
import com.calviza.beIN.api.UpdateAccountInfo;
import com.calviza.beIN.api.v2.WalletTransferHistoryApi;
import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.AddPaymentOptionResponse;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.payment.options.CardInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.ConfirmationDialog;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;
import com.calviza.beIN.ui.dialogs.choices.Choice;
import com.calviza.beIN.ui.dialogs.choices.ChoicesDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.OnScreenOpenedListener;
import com.calviza.beIN.ui.main.account.methods.PaymentMethodsAdapter;
import com.calviza.beIN.ui.main.wallet.WalletTransferFragment;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.ui.subscribe.country.dialog.SelectCountryDialog;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.ConstantsValue;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the single click listener for its buttons, comparing the clicked view by identity in
 * onClick. It also receives the payment adapter's card actions, and each of those opens a
 * confirmation dialog before any request is made.
 */
public class AccountDetailsFragment extends BaseFragment implements View.OnClickListener, PaymentMethodsAdapter.OnCardActionsListener {
    /**
     * Bundle key under which newInstance stores its string argument; onCreate reads it back into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    private LinearLayout root;
    private LoadingViewHolder loadingViewHolder;
    private TextView beinUsernameTxt ;
    private ImageView editUsernameBtn ;
    private TextView idExpiryTxt;
    private TextView idExpiry;
    private AddPaymentOption addPaymentOption ;
    private TextView firstNameTxt;
    private TextView middleNameTxt;
    private TextView lastNameTxt;
    private TextView genderTxt;
    private TextView dateOfBirthTxt;
    private TextView idNumberTxt;
    private TextView addressTxt;
    private TextView cityTxt;
    private TextView countryTxt;
    private TextView countryTv;
    private TextView countryCodeTv;
    private TextView phoneEt;
    private TextView emailEdittext;
    private TextView passwordEdittext;
    private ImageView selectLangBtn;
    private TextView selectLangTxt;
    private ImageView selectCityBtn;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private ImageView changePhoneBtn;
    private ImageView emailEditBtn;
    private ImageView passwordEditBtn;
    /**
     * Assigned in onCreateView only after initView has run, which is why initView calls
     * LocalStorageManager.getInstance() directly instead of using this field.
     */
    private LocalStorageManager localStorge;
    /**
     * Last account data shown on screen. goToWallet reads its wallet string, so this is null until
     * the first successful account response.
     */
    private AccountInfoResponse currentUserData;
    /**
     * City whose ID every update sends. It starts as the account's city and is replaced when the
     * user picks one in the city dialog. While it is null, updateAccountData sends nothing.
     */
    private City currentSelectedCity;
    private UpdateAccountInfo updateAccountInfo;
    private LoadingDialog loadingDialog;
    /**
     * Countries from the account response. The edit-mobile dialog preselects the first item and
     * the country picker lists them all.
     */
    private ArrayList<CountryLookupItem> countriesList;
    private GetAccountInfo accountInfo;
    private ImageView countryFlag;
    /**
     * Holds ConstantsValue.English or ConstantsValue.Arabic rather than display text. It is set
     * from the account's language or from the language dialog, and updateAccountData sends it.
     */
    private String selectedLanguage;
    /**
     * Cities for the user's country. It stays null until the lookup succeeds, and showCitiesDialog
     * does nothing while it is null.
     */
    private ArrayList<City> mCitiesList;
    private LinearLayout dataContainer;
    /**
     * Both this and country receive data.getCountry() once the account loads; country is the one
     * whose name and phone code are shown.
     */
    private  CountryLookupItem userCountry;
    CountryLookupItem country;
    private TextView paymentMethodsTitle;
    private ProgressBar paymentMethodsProgressBar;
    private RecyclerView paymentMethodsRecyclerView;
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private TextView addPaymentMethodBtn;
    /**
     * The request objects are kept in fields so that onDestroy can cancel whichever ones exist.
     * Each new call replaces the previous object in its field.
     */
    private SetDeafultCreditCard deafultCreditCardApi;
    private RemoveCreditCard removeCreditCard;
    private WalletTransferHistoryApi walletTransferHistoryApi;
    private GetCreditCards getCreditCardsApi;
    private CityLookupApi citiesApi;
    /**
     * Told from onResume that this screen is showing. It may be null, and then nothing is
     * notified.
     */
    private OnScreenOpenedListener onScreenOpenedListener;
    private TextView walletTxt ;
    private TextView walletTransferBtn ;
    private String selectedIDExpiryDate;
    private TextView transferHistoryTitle ;
    private ProgressBar transferHistoryBar ;
    private TextView transferHistoryNoData ;
    private RecyclerView transferHistoryRecyclerView ;

    public OnScreenOpenedListener getOnScreenOpenedListener() {
        return onScreenOpenedListener;
    }

    public void setOnScreenOpenedListener(OnScreenOpenedListener onScreenOpenedListener) {
        this.onScreenOpenedListener = onScreenOpenedListener;
    }

    /**
     * Runs on every resume, so the listener hears again each time the screen comes back into view,
     * not only the first time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getOnScreenOpenedListener() != null){
            getOnScreenOpenedListener().onScreenOpened(this);
        }
    }

    /**
     * Loads the wallet transfer history and, unlike the other loaders, does no connection check
     * first. The spinner shows and the no-data text hides until the response arrives. A successful
     * non-empty list gets a fresh adapter and layout manager. A failure or an empty list shows the
     * no-data text and hides the list. A null response only hides the spinner and leaves the other
     * two views as they were.
     */
    private void getTranferHistory(){
        transferHistoryBar.setVisibility(View.VISIBLE);
        transferHistoryNoData.setVisibility(View.GONE);

        walletTransferHistoryApi = new WalletTransferHistoryApi() ;
        walletTransferHistoryApi.setOnResponseListener(response -> {
            transferHistoryBar.setVisibility(View.GONE);
            if(response != null){
                // isSuccess is tested first, so getData is only read on a successful response.
                if(response.isSuccess() && !response.getData().isEmpty()){
                    transferHistoryNoData.setVisibility(View.GONE);
                    transferHistoryRecyclerView.setVisibility(View.VISIBLE);
                    TransferHistoryAdapter adapter = new TransferHistoryAdapter(response.getData()) ;
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    transferHistoryRecyclerView.setAdapter(adapter);
                    transferHistoryRecyclerView.setLayoutManager(mLayoutManager);
                }else {
                    transferHistoryNoData.setVisibility(View.VISIBLE);
                    transferHistoryRecyclerView.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Same as newInstance with an empty string argument.
     */
    public static AccountDetailsFragment newInstance() {
        return newInstance("");
    }


    /**
     * Puts the argument in the fragment's arguments Bundle so that it is still there when the
     * framework recreates the fragment; onCreate reads it back.
     */
    public static AccountDetailsFragment newInstance(String param1) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public AccountDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * initView must run first, because every later step and every response callback touches the
     * views it binds. After that, the account, card and history loads are started one after
     * another, and nothing here orders their responses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_details, container, false);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.account_details);
        initView(view);
        localStorge = LocalStorageManager.getInstance();
        getAccountData();
        initPaymentMethods();
        getTranferHistory();
        return view;
    }

    /**
     * Also called after a card is removed or made default, so the list is rebuilt from the server.
     * With no connection it calls noInternetConnection and never shows the spinner.
     */
    private void initPaymentMethods() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startPaymentMethodsLoading();
            getCreditCardsApi = new GetCreditCards();
            getCreditCardsApi.setOnResponseListener(response -> {
                stopPaymentMethodsLoading();
                if (response != null) {
                    handlePaymentMethodResponse(response);
                }
            });
        } else {
            noInternetConnection();
        }
    }

    private void stopPaymentMethodsLoading() {
        paymentMethodsRecyclerView.setVisibility(View.VISIBLE);
        paymentMethodsProgressBar.setVisibility(View.GONE);
    }

    private void startPaymentMethodsLoading() {
        paymentMethodsRecyclerView.setVisibility(View.GONE);
        paymentMethodsProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On success, an empty list hides the RecyclerView entirely. A non-empty list gets a new
     * adapter each time, with this fragment registered for its delete and make-default actions. On
     * failure, an invalid token goes to onInvalidToken and any other message is shown as a
     * warning.
     */
    private void handlePaymentMethodResponse(BaseResponse<ArrayList<CardInfo>> response) {
        if (response.isSuccess()) {
            ArrayList<CardInfo> data = response.getData();
            if (data.isEmpty()) {
                paymentMethodsRecyclerView.setVisibility(View.GONE);
            } else {
                paymentMethodsRecyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                paymentMethodsRecyclerView.setLayoutManager(mLayoutManager);
                paymentMethodsAdapter = new PaymentMethodsAdapter(data);
                paymentMethodsAdapter.setOnCardActionsListener(this);
                paymentMethodsRecyclerView.setAdapter(paymentMethodsAdapter);
            }
        } else {
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        }
    }

    /**
     * Offers two choices and marks the one matching selectedLanguage. If the language never
     * loaded, neither choice is marked. On OK the title is shown as is, any title other than
     * "English" maps to Arabic, and the update is sent at once without waiting for the confirm
     * button.
     */
    private void languageDialog() {

        ArrayList<Choice> choices = new ArrayList<>();

        boolean isSelectEnglish = ConstantsValue.English.equals(selectedLanguage);
        boolean isSelectArabic = ConstantsValue.Arabic.equals(selectedLanguage);

        choices.add(new Choice("English", isSelectEnglish));
        choices.add(new Choice("Arabic", isSelectArabic));

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Edit_Language_Popup);

        ChoicesDialog dialog = ChoicesDialog.newInstance(getString(R.string.edit_preferred), choices, getString(R.string.confirm), new ChoicesDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked(Choice choice) {
                selectLangTxt.setText("" + choice.getTitle());
                if (choice.getTitle().equals("English")) {
                    selectedLanguage = ConstantsValue.English;
                } else {
                    selectedLanguage = ConstantsValue.Arabic;
                }
                updateAccountData();
            }
        });
        dialog.show(getChildFragmentManager(), "ss");

    }

    /**
     * Shows the full-screen loading view over the hidden data container. It runs again after a
     * user name change. It does not hide the loading view itself; getCitiesList's response does
     * that.
     */
    private void getAccountData() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            accountInfo = new GetAccountInfo();
            accountInfo.setOnResponseListener(response -> {
                if (response != null) {
                    handleAccountDataResponse(response);
                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * A successful response with no data shows the no-data message built from the screen title. A
     * failure puts the server message in the loading holder and then either handles the invalid
     * token or shows a warning.
     */
    private void handleAccountDataResponse(BaseResponse<AccountInfoResponse> response) {
        if (response.isSuccess()) {
            AccountInfoResponse data = response.getData();
            if (data != null) {
                countriesList = data.getCountriesList();
                userCountry = data.getCountry();
                // The city lookup starts before the views are filled. Its response is what calls
                // stopLoading, so the data container appears only after the cities respond.
                getCitiesList(data.getCountry().getId());
                initViewWithData(data);
            } else {
                String title = getString(R.string.account_details);
                String msg = String.format(getString(R.string.no_data), title);
                loadingViewHolder.showMessage(msg);
            }
        } else {
            loadingViewHolder.showMessage(response.getMessage());
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        }

    }

    /**
     * Sends the language and the city ID together. For example, picking Arabic sends Arabic plus
     * the current city's ID, and picking a city sends that city plus the current language. With no
     * city, nothing is sent and no message is shown.
     */
    private void updateAccountData() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            if (currentSelectedCity != null) {
                startLoadingDialog();
                updateAccountInfo = new UpdateAccountInfo(selectedLanguage, currentSelectedCity.getID());
                updateAccountInfo.setOnResponseListener(response -> {
                    // Any exception thrown while dismissing the dialog or handling the response is
                    // printed, not rethrown.
                    try {
                        stopLoadingDialog();
                        if (response != null) {
                            updateAccountResponse(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * A successful update shows nothing. Either way, the label that the dialog changed before the
     * request stays as it is.
     */
    private void updateAccountResponse(BaseResponse<Void> response) {
        if (!response.isSuccess()) {
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        }
    }

    /**
     * Builds a new dialog on every call and replaces the field. stopLoadingDialog dismisses
     * whichever dialog the field holds, and does nothing if none has been shown yet.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private String formatValue2(Double values) {

        // Always gives at least one integer digit and exactly two decimals, with no grouping. For
        // example, 0 gives "0.00" and 1234.5 gives "1234.50". Digits and separator are English.
        DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return df.format(values);
    }

    /**
     * Stores the data for goToWallet and fills every view. Each "" + value concatenation turns a
     * null value into the text "null"; only the middle name is guarded against null, empty and the
     * literal "null". If that guard fails, the view keeps its layout text.
     */
    private void initViewWithData(AccountInfoResponse data) {
        this.currentUserData = data;

        beinUsernameTxt.setText("" + data.getUserName());
        firstNameTxt.setText("" + data.getFirstName());

        if (data.getMiddleName() != null && !data.getMiddleName().isEmpty() && !data.getMiddleName().equalsIgnoreCase("null")) {
            middleNameTxt.setText("" + data.getMiddleName());
        }

        lastNameTxt.setText("" + data.getLastName());
        genderTxt.setText("" + data.getGender());

        // Spaces are removed before parsing. For example, " 1 250.5 " becomes "1250.5" and is
        // shown as "$1250.50". A value that fails to parse leaves 0 and shows "$0.00".
        double dWallet = 0;
        try {
            dWallet = Double.parseDouble(data.getWallet().trim().replace(" ", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String wallet = "$" + formatValue2(dWallet);
        walletTxt.setText(wallet);

        dateOfBirthTxt.setText("" + data.getDOB());

        idNumberTxt.setText("" + data.getIDNumber());

        // The ID expiry label and its value are hidden together when the date is null or empty.
        String idExpiryDate = data.getIDExpiry() ;
        if(idExpiryDate != null && !idExpiryDate.isEmpty()){
            idExpiryTxt.setText(""+idExpiryDate);
            idExpiry.setVisibility(View.VISIBLE);
            idExpiryTxt.setVisibility(View.VISIBLE);
        }else {
            idExpiry.setVisibility(View.GONE);
            idExpiryTxt.setVisibility(View.GONE);
        }

        addressTxt.setText("" + data.getAddress());

        // With no city, cityTxt keeps its layout text and currentSelectedCity stays null, so
        // updates are skipped until the user picks a city.
        currentSelectedCity = data.getCity();
        if (currentSelectedCity != null) {
            cityTxt.setText("" + currentSelectedCity.getName());
        }

        countryTxt.setText("" + data.getCountryName());
        country = data.getCountry();
        countryTv.setText("" + country.getName());
        String coutryPhoneCOde = country.getPhoneCode();
        countryCodeTv.setText("" + coutryPhoneCOde);
        // The phone code is set on its view but that view is hidden; the phone field shows the
        // full mobile number as returned.
        countryCodeTv.setVisibility(View.GONE);
        String fullMobile = data.getMobile();
        String coutryPhoneCOdeWithoutSign = coutryPhoneCOde.replace("+", "");
        String mobile = data.getMobile().replaceFirst(coutryPhoneCOdeWithoutSign, "");
        phoneEt.setText("" + fullMobile);
        emailEdittext.setText("" + data.getEmail());
        // "English" matches in any letter case, and every other non-null value maps to Arabic,
        // while the label shows the raw server text. A null language shows the select prompt and
        // leaves selectedLanguage as it was, which is null on the first load.
        String lang = data.getLanguage();
        if (lang != null) {
            selectedLanguage = "";
            if (lang.equalsIgnoreCase("English")) {
                selectedLanguage = ConstantsValue.English;
            } else {
                selectedLanguage = ConstantsValue.Arabic;
            }
            selectLangTxt.setText("" + lang);
        }else {
            selectLangTxt.setText(R.string.select);
        }

        // Runs last, so a failure in the flag lookup cannot stop the fields above from being
        // filled.
        try {
            initFlag(data.getCountryName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFlag(String countryName) throws Exception {

        // Maps a country name to a mipmap name, for example "United Arab Emirates" becomes
        // "united_arab_emirates". It is looked up in the com.calviza.beIN package. A null name
        // throws, and the caller catches it.
        countryName = countryName.toLowerCase().trim();
        countryName = countryName.replace(" ", "_");
        String bigdrawablePath = "com.calviza.beIN:mipmap/" + countryName;
        // getIdentifier returns 0 when no mipmap by that name exists.
        int bigDrawableId = getResources().getIdentifier(bigdrawablePath, null, null);
        countryFlag.setImageResource(bigDrawableId);
    }

    /**
     * stopLoading and startLoading toggle the loading holder and the data container in opposite
     * directions.
     */
    private void stopLoading() {
        loadingViewHolder.hideLoadingView();
        dataContainer.setVisibility(View.VISIBLE);
    }

    private void startLoading() {
        loadingViewHolder.showLoadingView();
        dataContainer.setVisibility(View.GONE);
    }

    /**
     * Binds every view field and registers this fragment as the click listener for the edit,
     * select, confirm, cancel, add-card and wallet-transfer buttons.
     */
    private void initView(View view) {
        root = view.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);

        beinUsernameTxt = view.findViewById(R.id.bein_username_txt);
        editUsernameBtn = view.findViewById(R.id.edit_user_name_btn);
        editUsernameBtn.setOnClickListener(this);

        firstNameTxt = view.findViewById(R.id.first_name_txt);
        middleNameTxt = view.findViewById(R.id.middle_name_txt);
        lastNameTxt = view.findViewById(R.id.last_name_txt);
        genderTxt = view.findViewById(R.id.gender_txt);
        dateOfBirthTxt = view.findViewById(R.id.date_of_birth_txt);
        idNumberTxt = view.findViewById(R.id.id_number_txt);
        idExpiryTxt = view.findViewById(R.id.id_expiry_txt);
        idExpiry = view.findViewById(R.id.id_expiry);
        addressTxt = view.findViewById(R.id.address_txt);
        cityTxt = view.findViewById(R.id.city_txt);
        selectCityBtn = view.findViewById(R.id.select_city_btn);
        countryFlag = view.findViewById(R.id.country_im);
        countryTxt = view.findViewById(R.id.country_txt);
        selectLangBtn = view.findViewById(R.id.select_lang_btn);
        selectLangTxt = view.findViewById(R.id.select_lang_txt);
        countryTv = view.findViewById(R.id.country_tv);
        countryCodeTv = view.findViewById(R.id.country_code_tv);
        phoneEt = view.findViewById(R.id.phone_et);
        changePhoneBtn = view.findViewById(R.id.change_mobile_btn);
        emailEditBtn = view.findViewById(R.id.email_edit_btn);
        passwordEditBtn = view.findViewById(R.id.password_edit_btn);
        emailEdittext = view.findViewById(R.id.email_edittext);
        passwordEdittext = view.findViewById(R.id.password_edittext);
        paymentMethodsTitle = view.findViewById(R.id.payment_methods_title);
        paymentMethodsProgressBar = view.findViewById(R.id.payment_methods_progress_bar);
        // The back_btn and next views are given cancel and confirm text, and confirm gets its
        // background set, here in code.
        cancelBtn = view.findViewById(R.id.back_btn);
        cancelBtn.setText(R.string.cancel);
        confirmBtn = view.findViewById(R.id.next);
        confirmBtn.setText(R.string.confirm);
        confirmBtn.setBackgroundResource(R.drawable.btn_bg);
        dataContainer = view.findViewById(R.id.data_container);
        paymentMethodsRecyclerView = view.findViewById(R.id.payment_methods_recycler_view);
        addPaymentMethodBtn = view.findViewById(R.id.add_payment_method_btn);
        addPaymentMethodBtn.setOnClickListener(this);

        selectLangBtn.setOnClickListener(this);
        changePhoneBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        emailEditBtn.setOnClickListener(this);
        passwordEditBtn.setOnClickListener(this);
        selectCityBtn.setOnClickListener(this);

        walletTxt = view.findViewById(R.id.wallet_txt);
        walletTransferBtn = view.findViewById(R.id.wallet_transfer_btn);
        walletTransferBtn.setOnClickListener(this);

        transferHistoryTitle = view.findViewById(R.id.transfer_history_title);
        transferHistoryBar = view.findViewById(R.id.transfer_history_bar);
        transferHistoryNoData = view.findViewById(R.id.transfer_history_no_data);
        // The history spinner stays hidden until getTranferHistory shows it.
        transferHistoryBar.setVisibility(View.GONE);

        transferHistoryRecyclerView = view.findViewById(R.id.transfer_history_recycler_view);

        // Clears the stored int under this key each time the view is built.
        LocalStorageManager.getInstance().removeInt("USER_WALLET_AMOUNT_POSTION");
    }

    /**
     * Views are matched by reference against the fields bound in initView. Confirm sends the
     * current language and city again through updateAccountData.
     */
    @Override
    public void onClick(View v) {
        if (v == selectLangBtn) {
            languageDialog();
        } else if (v == selectCityBtn) {
            showCitiesDialog();
        } else if (v == confirmBtn) {
            updateAccountData();
        } else if (v == emailEditBtn) {
            showEditEmailDialog();
        } else if (v == passwordEditBtn) {
            showEditPasswordDialog();
        } else if (v == changePhoneBtn) {
            showEditPhoneDialog();
        } else if (v == addPaymentMethodBtn) {
            addPaymentOption();
        } else if (v == walletTransferBtn){
            goToWallet();
        }else if (v == editUsernameBtn){
            editUsernameDialog();
        }
    }

    /**
     * On success, a message is shown whose OK button reloads the whole account through
     * getAccountData. The name on screen therefore comes from the server, not from newUserName.
     */
    private void editUsernameDialog() {
        EditUsernameDialog dialog = EditUsernameDialog.newInstance();
        dialog.setOnUsernameUpdateLatiner(new EditUsernameDialog.OnUsernameUpdateLatiner() {
            @Override
            public void onSuccess(String newUserName) {
                MessageDialog.OnBtnClickListener onOkButtonClicked = () -> {
                    getAccountData();
                };
                String title = getString(R.string.app_name);
                String msg = getString(R.string.changed_name);
                showMessage(title, msg, onOkButtonClicked);
            }
        });
        dialog.show(getFragmentManager(), "name");

    }

    /**
     * Silently does nothing until the city lookup has filled mCitiesList. A picked city is shown,
     * stored and sent at once together with the current language.
     */
    private void showCitiesDialog() {
        if (mCitiesList != null) {
            SelectCityDialog.OnBtnClickListener itemClickListener = new SelectCityDialog.OnBtnClickListener() {
                @Override
                public void onOKBtnClicked(City city) {
                    cityTxt.setText("" + city.getName());
                    currentSelectedCity = city;
                    updateAccountData();
                }
            };
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Edit_City_Popup);
            String title = getString(R.string.edit_city);
            SelectCityDialog dialog = SelectCityDialog.newInstance(title, mCitiesList, currentSelectedCity, itemClickListener);
            dialog.show(getFragmentManager(), "d");
        }
    }

    /**
     * The lookup is sent with an empty second argument. stopLoading runs on any response,
     * including a null or failed one, so the loading view never stays up. A failure leaves
     * mCitiesList as it was.
     */
    private void getCitiesList(String countryID) {
        citiesApi = new CityLookupApi(countryID, "");
        citiesApi.setOnResponseListener(response -> {
            stopLoading();
            if (response != null && response.isSuccess()) {
                mCitiesList = response.getData();
            }
        });
    }


    /**
     * No connection check is made; the loading dialog shows before the request. If the activity is
     * already destroyed when the response arrives, nothing runs and the dialog is not dismissed.
     * The outer catch also covers getActivity() returning null.
     */
    private void addPaymentOption() {
        startLoadingDialog();
        addPaymentOption = new AddPaymentOption();
        addPaymentOption.setOnResponseListener(response -> {
            try {
                if (!getActivity().isDestroyed()) {

                    stopLoadingDialog();

                    try {
                        handleAddPaymentMethodApi(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A null response is ignored. On success, the returned payment link opens in a WebViewFragment
     * on its PaymentMethod screen.
     */
    private void handleAddPaymentMethodApi(BaseResponse<AddPaymentOptionResponse> response) {
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            AddPaymentOptionResponse data = response.getData();
            String paymentLink = data.getPayment_link();
            goToPaymentWeb(paymentLink);
        } else {
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        }

    }

    /**
     * Only the whole part of the balance can be transferred; BigDecimal.longValue drops the
     * fraction. For example, "12.75" gives 12 and opens the transfer screen with 12. "0.5" gives
     * 0, so the no-balance warning shows instead. An unparsable balance stays 0 and gets the same
     * warning.
     */
    private void goToWallet(){
        String trim = currentUserData.getWallet().trim();
        String walet = trim.replace(" ","");
        long wholeBalance = 0;
        try {
            BigDecimal bigDecimal  = new BigDecimal(walet);
            wholeBalance = bigDecimal.longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(wholeBalance < 1){
            showWarningMessage(getString(R.string.no_transfir_balance));
        }else {
            WalletTransferFragment walletTransferFragment = WalletTransferFragment.newInstance(wholeBalance);
            switchContent(walletTransferFragment, MainActivity.containerId, true);
        }

    }

    /**
     * Logs the add-payment event before switching to the web screen.
     */
    private void goToPaymentWeb(String paymentLink) {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Add_Payment_Method);
        WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.Screen.PaymentMethod, paymentLink);
        switchContent(webViewFragment, MainActivity.containerId, true);
    }

    /**
     * A successful password change only shows a message; nothing on this screen changes.
     */
    private void showEditPasswordDialog() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Change_Password_Account_Details);
        EditPasswordDialog dialog = EditPasswordDialog.newInstance();
        dialog.setOnPassUpdateListener(new EditPasswordDialog.OnPassUpdateListener() {
            @Override
            public void onSuccess() {
                String title = getString(R.string.success_title);
                String msg = getString(R.string.changed_succe);
                String buttonText = getString(R.string.ok);
                MessageDialog messageDialog = MessageDialog.newInstance(title, msg, buttonText);
                messageDialog.show(getFragmentManager(), "s");
            }

        });
        dialog.show(getFragmentManager(), "pass");

    }

    /**
     * Country chosen in the edit-mobile dialog. It is reset to the first country each time the
     * dialog opens and updated by the country picker, so reopening the picker marks the last pick.
     */
    private CountryLookupItem selectedContryInEditMobileDialog;

    /**
     * Opens only when the account response has supplied at least one country. The dialog starts on
     * the first country in the list, not on the user's own country.
     */
    private void showEditPhoneDialog() {
        if (!countriesList.isEmpty()) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Edit_Mobile_Popup);
            selectedContryInEditMobileDialog = countriesList.get(0);
            EditMobileDialog dialog = EditMobileDialog.newInstance(selectedContryInEditMobileDialog);
            dialog.setOnMobileUpdateLatiner(new EditMobileDialog.OnMobileUpdateLatiner() {

                @Override
                public void onSuccess(String mobileNumber) {
                    // The phone field shows the number exactly as the dialog passed it back.
                    phoneEt.setText(mobileNumber);
                    String title = getString(R.string.success_title);
                    String msg = getString(R.string.phone_updated_suc);
                    showMessage(title, msg);
                }
            });

            dialog.setOnCountrySelectedListener(new EditMobileDialog.OnCountrySelectedListener() {
                @Override
                public void onCountrySelected() {
                    SelectCountryDialog.OnBtnClickListener countrySelectedListener = new SelectCountryDialog.OnBtnClickListener() {
                        @Override
                        public void onOKBtnClicked(CountryLookupItem country) {
                            selectedContryInEditMobileDialog = country;
                            // Pushes the picked country into the still-open mobile dialog so that
                            // it can show that country's data.
                            dialog.initCountryData(country);
                        }
                    };
                    if (!countriesList.isEmpty()) {
                        SelectCountryDialog countryDialog = SelectCountryDialog.newInstance("Select Country", countriesList, selectedContryInEditMobileDialog, countrySelectedListener);
                        countryDialog.show(getChildFragmentManager(), "tag");
                    }
                }
            });

            dialog.show(getChildFragmentManager(), "email");
        }
    }

    /**
     * On success, the new email is shown at once and a confirmation message follows.
     */
    private void showEditEmailDialog() {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Edit_Email_Popup);
        EditEmailDialog dialog = EditEmailDialog.newInstance();
        dialog.setOnEmailUpdateLatiner(new EditEmailDialog.OnEmailUpdateLatiner() {
            @Override
            public void onSuccess(String email) {
                emailEdittext.setText("" + email);
                String title = getString(R.string.success_title);
                String msg = getString(R.string.email_address_updated);
                String buttonText = getString(R.string.ok);
                MessageDialog messageDialog = MessageDialog.newInstance(title, msg, buttonText);
                messageDialog.show(getFragmentManager(), "s");
            }
        });
        dialog.show(getFragmentManager(), "email");

    }

    /**
     * Every request is kept in a field and passed to cancelTask here.
     */
    @Override
    public void onDestroy() {
        cancelTask(accountInfo);
        cancelTask(updateAccountInfo);
        cancelTask(addPaymentOption);
        cancelTask(deafultCreditCardApi);
        cancelTask(removeCreditCard);
        cancelTask(walletTransferHistoryApi);
        cancelTask(getCreditCardsApi);
        cancelTask(citiesApi);
        super.onDestroy();
    }

    /**
     * Deletion only happens after the user confirms; cancel does nothing.
     */
    private void removeCardDialog(String cardId) {
        String title = getString(R.string.remove_card_title);
        String msg = getString(R.string.remove_card_msg);
        String okBtnTitle = getString(R.string.delete_txt);
        String cancelBtnTitle = getString(R.string.cancel);
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(title, msg, okBtnTitle, cancelBtnTitle, new ConfirmationDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked() {
                removeCard(cardId);
            }

            @Override
            public void onCancelBtnClicked() {

            }
        });

        dialog.show(getFragmentManager(), "reomve");
    }

    /**
     * On success, the card list is reloaded from the server and a success message is shown. This
     * uses the same message string as a default-card change.
     */
    private void removeCard(String cardId) {
        startLoadingDialog();
        removeCreditCard = new RemoveCreditCard(cardId);
        removeCreditCard.setOnResponseListener(response -> {
            stopLoadingDialog();
            if (response != null) {
                if (response.isSuccess()) {
                    initPaymentMethods();
                    String msg = getString(R.string.change_card_susccess_msg);
                    showSuccessMessage(msg);
                } else {
                    if (response.isInvalidToken()) {
                        onInvalidToken(response.getMessage());
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Making a card the default only happens after the user confirms; cancel does nothing.
     */
    private void changeStatusDialog(String cardId) {
        String title = getString(R.string.warning);
        String msg = getString(R.string.change_cart_status_msg);
        String okBtnTitle = getString(R.string.ok);
        String cancelBtnTitle = getString(R.string.cancel);
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(title, msg, okBtnTitle, cancelBtnTitle, new ConfirmationDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked() {
                changeStatus(cardId);
            }

            @Override
            public void onCancelBtnClicked() {

            }
        });
        dialog.show(getFragmentManager(), "changeStatus");
    }

    /**
     * Mirrors removeCard: it shows the loading dialog, and on success reloads the cards and shows
     * the shared success message. Failures go to onInvalidToken or to a warning.
     */
    private void changeStatus(String cardId) {
        startLoadingDialog();
        deafultCreditCardApi = new SetDeafultCreditCard(cardId);
        deafultCreditCardApi.setOnResponseListener(response -> {
            stopLoadingDialog();
            if (response != null) {
                if (response.isSuccess()) {
                    initPaymentMethods();
                    String msg = getString(R.string.change_card_susccess_msg);
                    showSuccessMessage(msg);
                } else {
                    if (response.isInvalidToken()) {
                        onInvalidToken(response.getMessage());
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Adapter callback; the actual removal waits for the confirmation dialog.
     */
    @Override
    public void onDeleteCardClicked(String cardId) {
        removeCardDialog(cardId);
    }

    /**
     * Adapter callback; the default change waits for the confirmation dialog.
     */
    @Override
    public void onMakeCardDefaultClicked(String cardId) {
        changeStatusDialog(cardId);
    }
}
