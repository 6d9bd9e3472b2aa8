/*
 * Order-confirmation screen for topping up a smart card with an amount given as a string. It shows
 * the amount, VAT computed from locally stored VAT info and the resulting total, and lists payment
 * choices: a saved card plus "other" when PaymentOptions has card info, otherwise only "other",
 * which is selected automatically. The confirm button stays disabled until a choice exists.
 * Confirming builds a TopupSmartCard request from the card ID, amount and chosen method. A
 * successful response opens the returned payment link in a WebViewFragment along with the computed
 * total; invalid-token and other failures go to the base fragment's handlers.
 */
package com.calviza.beIN.ui.main.topup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.TopupSmartCard;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.beans.payment.options.CardInfo;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.installment.PaymentChoice;
import com.calviza.beIN.ui.main.installment.PaymentOptionsAdapter;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TopUpPaymentMethodFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_customer_id = "customer_id";
    private static String ARG_NUmberID = "carde";
    private static String ARG_CardInfo = "cardInfo";
    private static String ARG_Amount = "amount";
    private static String ARG_PaymentOptions = "paymentOptions";

    private String mParam1;
    private String smartCardID;
    private TextView backBtn;
    private LoadingDialog loadingDialog;
    private String amount;
    /**
     * amountVal is the parsed amount and total_ is amount plus VAT; total_ is kept as a field
     * because goToPaymentWeb passes it on after the network response.
     */
    private double amountVal, total_;
    private TextView title;
    private LinearLayout detailsContainer;
    private TextView packagePrice;
    private TextView packagePriceUnit;
    private TextView totalAmountPrice;
    private TextView priceUnit;
    private TextView totalPriceUnit;
    private TextView vatTxt;
    private TextView vatUnit;
    private TextView vatAmount;
    private TextView next;
    private RecyclerView payment_option_list;
    private PaymentOptions paymentOptions;
    private PaymentOptionsAdapter mAdapter;
    private ArrayList<PaymentChoice> mPaymentChoices;
    private PaymentChoice currentSelectedOption;
    private LinearLayout vatContainer;

    private void findViews(View v) {
        totalAmountPrice = v.findViewById(R.id.total_amount_price);
        detailsContainer = v.findViewById(R.id.details_container);
        packagePrice = v.findViewById(R.id.package_price);
        packagePriceUnit = v.findViewById(R.id.package_price_unit);
        totalPriceUnit = v.findViewById(R.id.total_price_unit);
        payment_option_list = v.findViewById(R.id.payment_option_list);

        backBtn = v.findViewById(R.id.back_btn);
        title = v.findViewById(R.id.title);
        next = v.findViewById(R.id.next);
        next.setText(R.string.confirm);
        // Confirm remains disabled until makeSelectOption runs, so submitPayment always has a
        // currentSelectedOption.
        next.setEnabled(false);

        vatContainer = v.findViewById(R.id.vat_container);
        vatTxt = v.findViewById(R.id.vat_txt);
        vatUnit = v.findViewById(R.id.vat_unit);
        vatAmount = v.findViewById(R.id.vat_amount);


        detailsContainer.setVisibility(View.VISIBLE);

        next.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    public TopUpPaymentMethodFragment() {
        // Required empty public constructor

    }

    public static TopUpPaymentMethodFragment newInstance(String smartCardID, String amount, PaymentOptions paymentOptions) {
        TopUpPaymentMethodFragment fragment = new TopUpPaymentMethodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmberID, smartCardID);
        args.putString(ARG_Amount, amount);
        args.putParcelable(ARG_PaymentOptions, paymentOptions);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smartCardID = getArguments().getString(ARG_NUmberID);
            amount = getArguments().getString(ARG_Amount);
            paymentOptions = getArguments().getParcelable(ARG_PaymentOptions);
        }

    }

    private void initOptions() {
        // With a saved card the user must tap one of the two rows to enable confirm; without one,
        // the single "other" choice is selected at once and no list adapter is attached.
        mAdapter = new PaymentOptionsAdapter(isLandscapeTablet());
        mPaymentChoices = new ArrayList<>();
        CardInfo cardInfo = paymentOptions.getCardInfo();
        if (cardInfo != null) {
            mPaymentChoices.add(new PaymentChoice(cardInfo));
            mPaymentChoices.add(new PaymentChoice(getString(R.string.other_payment_options)));

            mAdapter.setOptions(mPaymentChoices);
            mAdapter.setOnItemSelectListener(this::makeSelectOption);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            payment_option_list.setLayoutManager(mLayoutManager);
            payment_option_list.setAdapter(mAdapter);

        } else {
            mPaymentChoices.add(new PaymentChoice(getString(R.string.other_payment_options)));
            makeSelectOption(0);
        }

    }

    /**
     * Picking an option enables confirm and recomputes the price details; the figures depend only
     * on the amount and VAT, so they do not change with the option.
     */
    private void makeSelectOption(int position) {
        currentSelectedOption = mPaymentChoices.get(position);
        next.setEnabled(true);
        initViewWithData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_top_up_payment_method, container, false);
        findViews(v);

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.topUp_Order_Confirmation);
        // This first fill gives the price rows values even when initOptions then sets no
        // selection, which is the case when a saved card is present.
        initViewWithData();
        initOptions();

        return v;
    }

    /**
     * Recomputes amountVal, VAT and total_ each time it is called, so repeated calls from
     * makeSelectOption leave the same state.
     */
    private void initViewWithData() {
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        amountVal = getPriceValue(amount);
        double vatValue = 0;
        // VAT text and percentage default to zero first, so the labels have values even when no
        // VAT info is stored and the row is hidden.
        String vatText = formatValue2(0.0);
        vatAmount.setText(vatText);
        String vat = "0.0%";
        vatTxt.setText(getString(R.string.vat_s_percentage, vat));
        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);
            try {
                // For example, amount "100" with a VAT amount of 15 gives 100 * 15 / 100 = 15.0,
                // shown as "15", with the label built from "15%" (the number as Java turns it into
                // a string).
                vatValue = (amountVal * vatInfo.getVATAmount()) / 100;
            } catch (Exception e) {
                e.printStackTrace();
            }

            vatText = formatValue2(vatValue);
            vatAmount.setText(vatText);
            vat = vatInfo.getVATAmount() + "%";
            vatTxt.setText(getString(R.string.vat_s_percentage, vat));

        } else {
            vatContainer.setVisibility(View.GONE);
        }

        String selectedPackagePrice = formatValue(amountVal);
        packagePriceUnit.setVisibility(View.VISIBLE);
        totalPriceUnit.setVisibility(View.VISIBLE);
        packagePrice.setText(selectedPackagePrice);
        // Continuing the example, the total is 15.0 + 100.0 = 115.0, displayed as "115".
        total_ = vatValue + amountVal;
        totalAmountPrice.setText(formatValue(total_));
    }

    private String formatValue(Double value) {
        // Zero or negative values show the free string resource instead of a number, so an amount
        // of 0 appears as free in the package and total rows.
        return value > 0 ? formatValue2(value) : getString(R.string.free);
    }

    private String formatValue2(Double value) {
        // English symbols force a '.' decimal separator whatever the device locale; 12.5 becomes
        // "12.50", while 12.0 gives "12.00" and then has ".00" removed to become "12".
        String val = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
        if (val.contains(".00")) {
            val = val.replace(".00", "");
        }
        return val;
    }

    /**
     * Text that does not parse as a number is treated as 0, which then shows as free.
     */
    private double getPriceValue(String s) {
        double result = 0;
        try {
            result = Double.parseDouble(s);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == next) {
            submitPayment();
        } else if (v == backBtn || v == title)
            getActivity().onBackPressed();
    }

    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void submitPayment() {

        // Without a connection no request is built and the base fragment's no-connection handling
        // runs instead.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            int payment_method = currentSelectedOption.getType();

            String paymentMethodNumber = String.valueOf(payment_method);
            CardInfo cardInfo = currentSelectedOption.getCardInfo();
            // For the saved-card choice the card's own ID is sent; for the other choice the
            // Option_Other constant is sent as a string in its place.
            String cardId = payment_method == PaymentChoice.Option_Card ? cardInfo.getCardID() : String.valueOf(PaymentChoice.Option_Other);


            TopupSmartCard request = new TopupSmartCard(smartCardID, amount, paymentMethodNumber, cardId);
            // Loading is stopped before the result is handled, and anything thrown while handling
            // is only printed, so a bad response leaves the user on this screen.
            request.setOnResponseListener(result -> {
                try {
                    stopLoading();
                    handleTopupSmartCard(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


        } else {
            noInternetConnection();
        }
    }


    private void handleTopupSmartCard(BaseResponse<SubmitPaymentResponse> result) {
        // A null result is ignored with no message; success navigates, and an invalid token is
        // reported separately from other failures.
        if (result != null) {
            if (result.isSuccess()) {
                SubmitPaymentResponse data = result.getData();
                goToPaymentWeb(data.getPayment_link());
            } else if (result.isInvalidToken()) {
                onInvalidToken(result.getMessage());
            } else {
                showWarningMessage(result.getMessage());

            }
        }
    }

    private void goToPaymentWeb(String paymentLink) {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Top_Up);

        // The total passed here includes VAT, so the web screen receives the same figure shown in
        // the total row.
        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.TopUp, paymentLink, total_), MainActivity.containerId, true);
    }

}
