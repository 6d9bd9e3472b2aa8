/*
 * Shows an installment plan's confirmation screen and then asks the server for a payment link,
 * which it opens in a web view. The screen lists the monthly amount, VAT, an optional wallet
 * deduction and the total, plus a list of payment choices. newInstance packs the arguments,
 * onCreate reads them back and findViews binds the views. initViewWithData recomputes every
 * figure, and it runs again whenever a choice is picked or the wallet checkbox changes, because
 * VAT and the deduction depend on them. The chosen option, the wallet flag and the last computed
 * total feed makePayment and goToPaymentWeb.
 */
package com.calviza.beIN.ui.main.installment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.PayInstallments;
import com.calviza.beIN.api.SubmitPaymentInfo;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.InstallmetMonthsResponse;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.beans.payment.options.CardInfo;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.beans.payment.options.WalletInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class PaymentMethodOptionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate; each value is written and read under the
     * same key, so changing only one side loses that argument.
     */
    private static final String ARG_PaymentOptions = "PaymentOptions";
    private static String ARG_InstallmetMonth = "InstallmetMonthsResponse";
    private static String ARG_NUmber_id = "ARG_NUmber_id";
    private static String ARG_payWithMyWallet = "payWithMyWallet";
    private String customer_id;
    private PaymentOptions paymentOptions;
    private String mParam1;
    private TextView monthlyInstallmentTxt;
    private TextView monthlyInstallmentPrice;
    private TextView totalAmountTxt;
    private TextView totalAmountPrice;
    private TextView frstPaymentTxt;
    private TextView frstPaymentPrice;
    private TextView backBtn;
    private TextView nextBtn;
    private InstallmetMonthsResponse installmentMonths;
    private String smarCardID;
    private SubmitPaymentInfo submitPaymentInfo;
    private PayInstallments payInstallments;
    private CheckBox payWithMyWallet;
    /**
     * Starts from the newInstance argument and then follows the wallet checkbox; while true,
     * initViewWithData subtracts the wallet amount from the total.
     */
    private boolean isWalletSelectd;
    /**
     * Total from the latest initViewWithData run, after VAT and wallet deduction and clamped at
     * zero; goToPaymentWeb hands it to the web view.
     */
    private double total;
    private RecyclerView payment_option_list;
    private PaymentOptionsAdapter mAdapter;
    private ArrayList<PaymentChoice> mPaymentChoices;
    private LoadingDialog loadingDialog;
    private TextView monthlyInstallmentPriceUnit;
    private TextView totalAmountUnit;
    private LinearLayout vatContainer;
    private TextView vatTxt;
    private TextView vatAmount;
    /**
     * Stays null until a row is picked or the lone other-payment choice is auto-selected; while
     * null, VAT is charged only when no wallet is offered, and makePayment sends an empty type and
     * card id.
     */
    private PaymentChoice currentSelectedOption;
    private TextView vatUnit;
    private LinearLayout walletContainer;
    private View walletContainerSperater;
    private TextView walletAmountUnit;
    private TextView walletAmount;

    private boolean isExpanded = false;
    private TextView title;

    public PaymentMethodOptionsFragment() {
        // Required empty public constructor
    }


    /**
     * Must run after onCreate, because it reads installmentMonths to decide whether the wallet
     * checkbox is shown.
     */
    private void findViews(View v) {
        monthlyInstallmentTxt = v.findViewById(R.id.monthly_installment_txt);
        monthlyInstallmentPrice = v.findViewById(R.id.monthly_installment_price);
        totalAmountTxt = v.findViewById(R.id.total_amount_txt);
        totalAmountPrice = v.findViewById(R.id.total_amount_price);
        frstPaymentTxt = v.findViewById(R.id._1st_payment_txt);
        frstPaymentPrice = v.findViewById(R.id._1st_payment_price);
        payment_option_list = v.findViewById(R.id.payment_option_list);
        monthlyInstallmentPriceUnit = v.findViewById(R.id.monthly_installment_price_unit);
        totalAmountUnit = v.findViewById(R.id.total_amount_unit);
        vatContainer = v.findViewById(R.id.vat_container);
        vatTxt = v.findViewById(R.id.vat_txt);
        vatUnit = v.findViewById(R.id.vat_unit);
        vatAmount = v.findViewById(R.id.vat_amount);
        backBtn = v.findViewById(R.id.back_btn);
        nextBtn = v.findViewById(R.id.next);
        title = v.findViewById(R.id.title);
        // Confirm starts disabled; onCreateView or makeOptionSelected enables it once a choice is
        // made or none is needed.
        nextBtn.setText(R.string.confirm);
        nextBtn.setEnabled(false);

        walletContainer = v.findViewById(R.id.wallet_container);
        walletContainerSperater = v.findViewById(R.id.wallet_container_sperater);
        walletAmountUnit = v.findViewById(R.id.wallet_unit);
        payWithMyWallet = v.findViewById(R.id.pay_with_my_wallet);
        walletAmount = v.findViewById(R.id.wallet_amount);
        // Restores the wallet choice passed to newInstance before any click can change it.
        payWithMyWallet.setChecked(isWalletSelectd);
        payWithMyWallet.setOnClickListener(this);
        // The checkbox appears only when there is an active user and a positive wallet amount;
        // when hidden it keeps the passed-in checked state, which makePayment still reads.
        if (LocalStorageManager.getInstance().hasActiveUser() && installmentMonths.getWalletAmount() > 0)
            payWithMyWallet.setVisibility(View.VISIBLE);
        else
            payWithMyWallet.setVisibility(View.GONE);


        frstPaymentTxt.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        title.setOnClickListener(this);

    }


    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment PaymentMethodOptionsFragment.
     */
    public static PaymentMethodOptionsFragment newInstance(String id, PaymentOptions options, InstallmetMonthsResponse response, boolean isWallet) {
        // The four values travel in the arguments bundle so onCreate can read them back, including
        // when the system recreates the fragment.
        PaymentMethodOptionsFragment fragment = new PaymentMethodOptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PaymentOptions, options);
        bundle.putParcelable(ARG_InstallmetMonth, response);
        bundle.putString(ARG_NUmber_id, id);
        bundle.putBoolean(ARG_payWithMyWallet, isWallet);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views later read paymentOptions and installmentMonths directly, so newInstance is
        // the expected way to create this fragment.
        if (getArguments() != null) {
            paymentOptions = getArguments().getParcelable(ARG_PaymentOptions);
            installmentMonths = getArguments().getParcelable(ARG_InstallmetMonth);
            smarCardID = getArguments().getString(ARG_NUmber_id);
            isWalletSelectd = getArguments().getBoolean(ARG_payWithMyWallet);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment_method_2, container, false);
        // Views must be bound before initViewWithData, which writes into them.
        findViews(v);

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.installment_Order_Confirmation);

        // This first pass runs with no choice selected, so the VAT shown depends only on whether a
        // wallet is offered.
        initViewWithData();

        // With no options there is nothing to pick, so Confirm is enabled at once and the payment
        // goes out with an empty type and card id.
        if (paymentOptions.hasOptions()) {
            payment_option_list.setVisibility(View.VISIBLE);
            initOptions();
        } else {
            payment_option_list.setVisibility(View.GONE);
            nextBtn.setEnabled(true);
        }

        return v;
    }

    /**
     * Builds the choices in a fixed order: the saved card if present, the wallet if available,
     * then the other-payment entry, which is always added.
     */
    private void initOptions() {

        mAdapter = new PaymentOptionsAdapter(isLandscapeTablet());
        mPaymentChoices = new ArrayList<>();

        CardInfo cardInfo = paymentOptions.getCardInfo();

        if (cardInfo != null) {
            mPaymentChoices.add(new PaymentChoice(cardInfo));
        }

        WalletInfo walletInfo = paymentOptions.getWalletInfo();

        if (walletInfo != null && walletInfo.isWalletAvailable()) {
            String wallet = getString(R.string.Wallet_Balance_txt);
            mPaymentChoices.add(new PaymentChoice(wallet, walletInfo));
        }

        String other = getString(R.string.other_payment_options);
        mPaymentChoices.add(new PaymentChoice(other));

        // Because the other entry is always added, a size of 1 means there is neither a card nor a
        // wallet; it is selected at once and the list never gets an adapter, so no rows are drawn.
        if (mPaymentChoices.size() == 1 && mPaymentChoices.get(0).getName().equals(other)) {
            makeOptionSelected(0);
            return;
        }


        mAdapter.setOptions(mPaymentChoices);
        // Row taps report a position back here, which selects that choice and recomputes the
        // figures.
        mAdapter.setOnItemSelectListener(this::makeOptionSelected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        payment_option_list.setLayoutManager(linearLayoutManager);
        payment_option_list.setAdapter(mAdapter);


    }

    /**
     * The position indexes mPaymentChoices, the same list the adapter draws, so the positions line
     * up.
     */
    private void makeOptionSelected(int position) {
        currentSelectedOption = mPaymentChoices.get(position);
        nextBtn.setEnabled(true);
        initViewWithData();
    }

    /**
     * Formats with two decimals and English digits, then drops a trailing .00: 12.5 gives 12.50
     * and 12.0 gives 12. Unlike formatValue it never turns zero into the free label, so 0 prints
     * as 0.
     */
    private String formatingNumbers(Double value) {
        String pattern = "##0.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String format = decimalFormat.format(value);
        if (format.contains(".00"))
            format = format.replace(".00", "");
        return format;
    }

    /**
     * Recomputes every figure from installmentMonths, the stored VAT info and the wallet flag, so
     * it can run again after each change; each call first resets VAT to zero.
     */
    private void initViewWithData() {
        double amount = getPriceValue(installmentMonths.getAmount());
        double vatAmountTotal = 0;
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();

        // Zero VAT is shown by default and is replaced only when the condition below charges VAT.
        String zeroVatString = formatValue2(0d);
        vatAmount.setText(zeroVatString);
        vatTxt.setText(getString(R.string.vat_s_percentage, "0.0%"));

        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);
            WalletInfo walletInfo = paymentOptions.getWalletInfo();

            // VAT applies unless the wallet is the chosen (or only) way to pay
            if (currentSelectedOption != null &&
                    (currentSelectedOption.getType() == PaymentChoice.Option_Other || currentSelectedOption.getType() == PaymentChoice.Option_Card) ||
                    walletInfo == null
                    || !walletInfo.isWalletAvailable()) {
                try {
                    // The VAT value is treated as a percentage of the monthly amount: an amount of
                    // 100 with VAT 15 gives 15.
                    vatAmountTotal = (vatInfo.getVATAmount() * amount) / 100;
                } catch (Exception
                        ex) {
                    ex.printStackTrace();
                }
                String vatAmountString = formatValue2(vatAmountTotal);
                vatAmount.setText(vatAmountString);

                String vat = vatInfo.getVATAmount() + "%";
                vatTxt.setText(getString(R.string.vat_s_percentage, vat));
            }
        } else {
            vatContainer.setVisibility(View.GONE);
        }

        // Joining with an empty string prints null display text as the word null instead of
        // throwing.
        monthlyInstallmentTxt.setText("" + installmentMonths.getDisplayText());
        monthlyInstallmentPrice.setText(formatValue(amount));
        // The unit is hidden for a zero or unparsed amount, because formatValue then shows the
        // free label instead of a number.
        if (amount > 0)
            monthlyInstallmentPriceUnit.setVisibility(View.VISIBLE);
        else
            monthlyInstallmentPriceUnit.setVisibility(View.GONE);


        double walletVal = 0;
        // The wallet row shows the amount with a minus-sign unit, and the deduction applies only
        // while the flag is set.
        if (isWalletSelectd) {
            walletContainer.setVisibility(View.VISIBLE);
            walletContainerSperater.setVisibility(View.VISIBLE);
            try {
                walletVal = installmentMonths.getWalletAmount();
                walletAmountUnit.setText("-" + getString(R.string.currency_d));
                walletAmount.setText(formatingNumbers(walletVal));
            } catch (NumberFormatException nex) {
                nex.printStackTrace();
            }
        } else {
            walletContainer.setVisibility(View.GONE);
            walletContainerSperater.setVisibility(View.GONE);
        }

        // The first payment shows the same value as the monthly installment, before VAT and
        // wallet.
        frstPaymentPrice.setText(formatValue(amount));

        // Example: an amount of 100, VAT 15% and a wallet of 50 give 65; a wallet of 200 would
        // give -85, which is clamped to 0.
        total = (amount + vatAmountTotal) - walletVal;
        if (total < 0)
            total = 0;

        // With a wallet deduction the total prints as a plain number, so 0 rather than the free
        // label, and the unit's visibility is left as it was.
        if (walletVal > 0) {
            totalAmountPrice.setText(formatingNumbers(total));
        } else {
            totalAmountPrice.setText(formatValue(total));

            if (total > 0)
                totalAmountUnit.setVisibility(View.VISIBLE);
            else
                totalAmountUnit.setVisibility(View.GONE);
        }
    }


    /**
     * Zero or negative values show the free label instead of a number.
     */
    private String formatValue(Double d) {
        if (d > 0)
            return formatValue2(d);
        else
            return getString(R.string.free);
    }

    private String formatValue2(Double d) {
        DecimalFormat formatter = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String value = formatter.format(d);
        if (value.contains(".00"))
            value = value.replace(".00", "");
        return value;
    }

    /**
     * An unparseable amount becomes 0, which the screen then shows as free.
     */
    private double getPriceValue(String installmentMonthAmount) {
        try {
            return Double.parseDouble(installmentMonthAmount);
        } catch (NumberFormatException nex) {
            nex.printStackTrace();
        }
        return 0D;
    }

    @Override
    public void onClick(View v) {
        // The title acts as back only on landscape tablets; a wallet checkbox tap re-renders the
        // figures because the deduction depends on it.
        if (v == nextBtn) {
            submitPayment();
        } else if (v == title) {
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        }else if (v == payWithMyWallet) {
            isWalletSelectd = payWithMyWallet.isChecked();
            initViewWithData();
        } else if (v == backBtn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Does nothing before the first loading dialog has been created.
     */
    private void stopLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * A new dialog is created on every call. stopLoadingDialog dismisses only the most recent one.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }


    @Override
    public void onDestroy() {
        cancelTask(submitPaymentInfo);
        cancelTask(payInstallments);
        super.onDestroy();
    }

    /**
     * Without a connection no request is made and Confirm stays enabled.
     */
    private void submitPayment() {
        if (StaticMethods.isConnectionAvailable(getActivity()))
            makePayment();
        else
            noInternetConnection();
    }

    private void makePayment() {
        // Locked until the reply, so a second tap sends no second payment.
        nextBtn.setEnabled(false);
        startLoadingDialog();
        String plan_code = installmentMonths.getID();
        String card_id = "";
        String payment_type = "";
        // Request fields: the plan id, the choice type as a number string, the card id ("0" for
        // other and wallet choices, the saved card's id for a card), and "1" or "0" for the wallet
        // checkbox.
        if (currentSelectedOption != null) {
            int type = currentSelectedOption.getType();
            payment_type = String.valueOf(type);
            if (type == PaymentChoice.Option_Other || type == PaymentChoice.Option_Wallet) {
                card_id = "0";
            } else {
                card_id = currentSelectedOption.getCardInfo().getCardID();
            }
        }

        String isWalletSelected = payWithMyWallet.isChecked() ? "1" : "0";


        payInstallments = new PayInstallments(smarCardID, plan_code, payment_type, card_id, isWalletSelected);
        // Confirm is re-enabled and the dialog dismissed on every reply, including a null one,
        // which is otherwise ignored.
        payInstallments.setOnResponseListener(response -> {
            try {
                nextBtn.setEnabled(true);
                stopLoadingDialog();
                if (response != null) {
                    makePaymentResponse(response);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * On success the returned payment link is opened; an invalid token goes to onInvalidToken, and
     * any other failure shows the server's message.
     */
    private void makePaymentResponse(BaseResponse<SubmitPaymentResponse> response) {
        if (response.isSuccess()) {
            goToPaymentWeb(response.getData().getPayment_link());
        } else if (response.isInvalidToken()) {
            onInvalidToken(response.getMessage());
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    private void goToPaymentWeb(String link) {

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_installment);

        // Passes the total from the latest initViewWithData run, so it matches the amount the
        // screen showed.
        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.PaymentDue, link, total), MainActivity.containerId, true);
    }
}
