/*
 * Shows the price summary for a flexi top-up of a smart card and starts its payment. newInstance
 * bundles the arguments and onCreate reads them back. onCreateView then fills the price and VAT
 * summary and builds the list of payment choices. Picking a choice stores it, enables the confirm
 * button and recomputes the summary, because VAT depends on the choice. Confirming sends the smart
 * card ID, product ID, amount and payment option through FlexiPayApi, and on success switches to a
 * web view of the returned payment link.
 */
package com.calviza.beIN.ui.main.topup.flexi.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.FlexiPayApi;
import com.calviza.beIN.api.RenewProductForSmartCard;
import com.calviza.beIN.beans.FlexiProduct;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.beans.payment.options.WalletInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.installment.PaymentChoice;
import com.calviza.beIN.ui.main.installment.PaymentOptionsAdapter;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class PaymentMethodWithFlexiFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_customer_id = "customer_id";
    private RecyclerView payment_option_list;
    private PaymentOptionsAdapter mAdapter;
    private ArrayList<PaymentChoice> mPaymentChoices;
    private RenewProductForSmartCard renewProductForSmartCard;
    private FlexiPayApi flexiPayApi;
    private FlexiProduct flexiProduct;
    /**
     * amount is the top-up figure taken from the arguments and used for every price shown. option
     * is the payment type sent with the request and is only set in submitPayment.
     */
    private int amount, option;
    private String smartCardId;
    private TextView next, title, backBtn, monthlyInstallmentTxt, monthlyInstallmentPrice, totalAmountTxt, totalAmountPrice, frstPaymentTxt, frstPaymentPrice, vatTxt, vatUnit, vatAmount, packageTxt, priceUnit, packagePrice, packagePriceUnit, totalPriceUnit;
    private LinearLayout detailsContainer;
    private View vatContainer;
    /**
     * Starts false to match the GONE state that findViews gives detailsContainer; onClick flips it
     * together with the arrow icon.
     */
    private boolean isExpanded = false;
    private PaymentOptions paymentOptions;
    /**
     * Stays null until the user taps a row in the list. Both the VAT rule and submitPayment treat
     * null as no choice made.
     */
    private PaymentChoice currentSelectedOption;

    private String mParam1;

    /**
     * These keys must match the reads in onCreate; newInstance writes four of them.
     */
    private static String ARG_NUmberID = "carde";
    private static String ARG_FlexiProduct = "flexiProduct";
    private static String ARG_FlexiProductInfo = "flexiProductInfot";
    private static String ARG_Amount = "amount";
    private static String ARG_PaymentOptions = "PaymentOptions";
    private LoadingDialog loadingDialog;
    /**
     * initViewWithData and submitPayment call methods on flexiProduct without a null check, so the
     * product passed here must not be null.
     */
    public static PaymentMethodWithFlexiFragment newInstance(String smartCardId, FlexiProduct flexiProduct, int amount, PaymentOptions paymentOptions) {
        PaymentMethodWithFlexiFragment fragment = new PaymentMethodWithFlexiFragment();
        Bundle args = new Bundle();

        args.putString(ARG_NUmberID, smartCardId);
        args.putParcelable(ARG_FlexiProduct, flexiProduct);
        args.putInt(ARG_Amount, amount);
        args.putParcelable(ARG_PaymentOptions, paymentOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults: amount 0 and paymentOptions null,
        // which hides the list and enables confirm.
        if (getArguments() != null) {
            smartCardId = getArguments().getString(ARG_NUmberID);

            flexiProduct = getArguments().getParcelable(ARG_FlexiProduct);
            amount = getArguments().getInt(ARG_Amount);
            paymentOptions = getArguments().getParcelable(ARG_PaymentOptions);
        }
    }

    private void findViews(View view) {
        monthlyInstallmentTxt = view.findViewById(R.id.monthly_installment_txt);
        monthlyInstallmentPrice = view.findViewById(R.id.monthly_installment_price);
        totalAmountTxt = view.findViewById(R.id.total_amount_txt);
        totalAmountPrice = view.findViewById(R.id.total_amount_price);
        frstPaymentTxt = view.findViewById(R.id._1st_payment_txt);
        frstPaymentPrice = view.findViewById(R.id._1st_payment_price);
        detailsContainer = view.findViewById(R.id.details_container);
        vatContainer = view.findViewById(R.id.vat_container);
        vatTxt = view.findViewById(R.id.vat_txt);
        vatUnit = view.findViewById(R.id.vat_unit);
        vatAmount = view.findViewById(R.id.vat_amount);
        packageTxt = view.findViewById(R.id.package_txt);
        packagePrice = view.findViewById(R.id.package_price);
        payment_option_list = view.findViewById(R.id.payment_option_list);
        priceUnit = view.findViewById(R.id.price_unit);
        packagePriceUnit = view.findViewById(R.id.package_price_unit);
        totalPriceUnit = view.findViewById(R.id.total_price_unit);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        next.setText(R.string.confirm_ordr);
        // Confirm starts disabled; initOptionData and the item listener decide when it is enabled.
        next.setEnabled(false);

        detailsContainer.setVisibility(View.GONE);
        frstPaymentTxt.setOnClickListener(this);
        next.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        title = view.findViewById(R.id.textView);
        title.setOnClickListener(this);
    }

    public PaymentMethodWithFlexiFragment() {
        // Required empty public constructor

    }

    /**
     * Builds the choices in a fixed order: card if present, then wallet if available, and the
     * other-options entry always last.
     */
    private void initOptionsList(PaymentOptions paymentOptions) {
        mAdapter = new PaymentOptionsAdapter(isLandscapeTablet());

        mPaymentChoices = new ArrayList<>();

        if (paymentOptions.getCardInfo() != null) {
            mPaymentChoices.add(new PaymentChoice(paymentOptions.getCardInfo()));
        }

        WalletInfo walletInfo = paymentOptions.getWalletInfo();

        if (walletInfo != null && walletInfo.isWalletAvailable()) {
            String walletName = getString(R.string.Wallet_Balance_txt);
            mPaymentChoices.add(new PaymentChoice(walletName, walletInfo));
        }

        String otherStr = getString(R.string.other_payment_options);

        mPaymentChoices.add(new PaymentChoice(otherStr));


        // The list is only shown when there is more than the "other payment options" entry
        if (mPaymentChoices.size() == 1 && mPaymentChoices.get(0).getName().equals(otherStr)) {
            // With only the other-options entry, confirm is enabled at once and no adapter is
            // attached. currentSelectedOption therefore stays null and submitPayment sends
            // Option_Other.
            next.setEnabled(true);
        } else {
            mAdapter.setOptions(mPaymentChoices);
            // The summary is redrawn on each selection because a card or other choice adds VAT and
            // a wallet choice does not.
            mAdapter.setOnItemSelectListener(position -> {
                currentSelectedOption = mPaymentChoices.get(position);
                next.setEnabled(true);
                initViewWithData();
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            payment_option_list.setLayoutManager(linearLayoutManager);
            payment_option_list.setAdapter(mAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_with_flexi, container, false);
        // findViews must run first because the next two calls use the view fields.
        // initViewWithData runs here with no selection yet.
        findViews(view);
        initViewWithData();
        initOptionData();
        return view;
    }

    private void initOptionData() {
        // With options present, confirm waits for a selection unless the list holds only the
        // other-options entry. Without options, the list is hidden and confirm is enabled straight
        // away.
        if (paymentOptions != null) {
            next.setEnabled(false);
            payment_option_list.setVisibility(View.VISIBLE);
            initOptionsList(paymentOptions);
        } else {
            next.setEnabled(true);
            payment_option_list.setVisibility(View.GONE);
        }

    }

    private String formatValue2(Double value) {
        // Formats with two decimals and English digits, then drops a trailing ".00". For example,
        // 105.0 becomes "105.00" and then "105", while 12.5 stays "12.50".
        DecimalFormat format = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String formatedDouble = format.format(value);
        if (formatedDouble.contains(".00"))
            formatedDouble = formatedDouble.replace(".00", "");
        return formatedDouble;
    }

    private void initViewWithData() {
        // vatValue holds the VAT amount. It stays 0 when VAT is not applied, so totalValue below
        // equals the plain amount.
        double vatValue = 0d;
        double flexiValue = getPriceValue(String.valueOf(amount));
        packagePrice.setText(formatValue2(flexiValue));

        // Reset on every call so that a redraw after a new selection does not keep the VAT row
        // from the last one.
        vatContainer.setVisibility(View.GONE);
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        if (vatInfo != null) {
            // When VAT info exists, the row first shows 0 and "0.0%" and is overwritten below only
            // if VAT applies. For example, with a wallet available and nothing or the wallet
            // selected, the VAT row stays at 0.
            String vat = formatValue2(0d);
            vatAmount.setText(vat);
            vatTxt.setText(getString(R.string.vat_s_percentage, "0.0%"));
            vatContainer.setVisibility(View.VISIBLE);


            WalletInfo walletInfo = paymentOptions != null ? paymentOptions.getWalletInfo() : null;

            // VAT applies to card and other payments, or when no wallet is available
            if ((currentSelectedOption != null && (currentSelectedOption.getType() == PaymentChoice.Option_Other
                    || currentSelectedOption.getType() == PaymentChoice.Option_Card))
                    || walletInfo == null || !walletInfo.isWalletAvailable()) {

                // If reading the VAT rate throws, the error is printed and vatValue stays 0, so
                // the totals fall back to the plain amount.
                try {
                    // For example, an amount of 100 with VAT 5 gives a vatValue of 5, so the first
                    // payment and the total both show "105".
                    vatValue = (flexiValue * vatInfo.getVATAmount()) / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vat = formatValue2(vatValue);
                vatAmount.setText(vat);

                String vatPercentageStr = vatInfo.getVATAmount() + "%";
                vatTxt.setText(getString(R.string.vat_s_percentage, vatPercentageStr));
            }
        }

        // Parsed from the same amount as flexiValue. A value of 0 or less shows the free label and
        // hides priceUnit.
        double installmentValue = getPriceValue(String.valueOf(amount));

        monthlyInstallmentTxt.setText(flexiProduct.getDisplayName() + "");
        if (installmentValue > 0) {
            monthlyInstallmentPrice.setText(formatValue(installmentValue));
        } else {
            monthlyInstallmentPrice.setText(R.string.free);
            priceUnit.setVisibility(View.GONE);
        }
        // totalValue is the amount plus VAT. A value of zero or less shows the free label and hides
        // the currency units instead.
        double totalValue = flexiValue + vatValue;
        packageTxt.setText(flexiProduct.getDisplayName() + "");


        String valueStr;
        if (totalValue > 0) {
            valueStr = formatValue(totalValue);
            packagePriceUnit.setVisibility(View.VISIBLE);
            totalPriceUnit.setVisibility(View.VISIBLE);

        } else {
            valueStr = getString(R.string.free);
            packagePriceUnit.setVisibility(View.GONE);
            totalPriceUnit.setVisibility(View.GONE);
        }

        // The first payment and the total always show the same string.
        frstPaymentPrice.setText(valueStr);
        totalAmountPrice.setText(valueStr);

    }

    private String formatValue(Double value) {
        // Same formatting as formatValue2: for example, 40.0 gives "40" and 7.25 gives "7.25".
        DecimalFormat format = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String formatedDouble = format.format(value);
        if (formatedDouble.contains(".00"))
            formatedDouble = formatedDouble.replace(".00", "");
        return formatedDouble;
    }

    private double getPriceValue(String value) {
        // Input that cannot be parsed gives 0, which the summary then shows as free.
        double price = 0;
        try {
            price = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return price;
    }


    @Override
    public void onClick(View v) {
        if (v == next) {
            submitPayment();
        } else if (v == title) {
            // The title acts as a back button only on landscape tablets; on other layouts a tap
            // does nothing.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == frstPaymentTxt) {
            // Toggles the breakdown under the first payment line and swaps the start drawable
            // between the expand and collapse arrows.
            if (isExpanded) {
                isExpanded = false;
                detailsContainer.setVisibility(View.GONE);
                frstPaymentTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.arrow_expand, 0, 0, 0);
            } else {
                isExpanded = true;
                frstPaymentTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.arrow_collapse, 0, 0, 0);
                detailsContainer.setVisibility(View.VISIBLE);
            }
        }
    }
    private void stopLoading() {
        // The null check covers a dismiss before any dialog has been created.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void startLoading() {
        // A new dialog is created on each call and replaces the stored reference, so stopLoading
        // dismisses only the latest one.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getParentFragmentManager(), "loa");
    }

    @Override
    public void onDestroy() {
        cancelTask(renewProductForSmartCard);
        cancelTask(flexiPayApi);
        super.onDestroy();
    }

    private void submitPayment() {
        // When offline, no dialog is shown and no request is built; noInternetConnection handles
        // it.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            // The selection is used only when a wallet is available. For example, with options
            // holding a card but no wallet, choosing the card still sends Option_Other.
            option = PaymentChoice.Option_Other;
            WalletInfo walletInfo = paymentOptions != null ? paymentOptions.getWalletInfo() : null;

            if (walletInfo != null && walletInfo.isWalletAvailable()) {
                if (currentSelectedOption != null)
                    option = currentSelectedOption.getType();
            }

            flexiPayApi = new FlexiPayApi(smartCardId, flexiProduct.getProductID(), amount, option);
            flexiPayApi.setOnResponseListener(response -> {

                // The dialog is closed first on every response. A null response does nothing more,
                // and any exception while handling it is printed.
                try {
                    stopLoading();
                    if (response != null) {
                        if (response.isSuccess()) {
                            goToPaymentWeb(response.getData().getPayment_link());
                        } else {
                            // A token failure goes to onInvalidToken; other failures show the
                            // server message as a warning.
                            if (response.isInvalidToken())
                                onInvalidToken(response.getMessage());
                            else
                                showWarningMessage(response.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            noInternetConnection();
        }
    }

    private void goToPaymentWeb(String paymentLink) {
        // The amount is passed along with the link so the web view gets the same figure that was
        // sent in the request.
        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.TopUp, paymentLink, amount), MainActivity.containerId, true);
    }


}
