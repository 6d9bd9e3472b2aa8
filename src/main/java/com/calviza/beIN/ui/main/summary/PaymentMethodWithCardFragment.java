/*
 * Shows the price summary for buying or renewing a plan on a smart card, lets the user pick how to
 * pay, and sends the purchase request that leads to a web payment page. newInstance packs the
 * screen, card id, product, plan, payment options, wallet flag and promo code into the arguments,
 * and onCreate unpacks them into fields. onCreateView binds the views, logs the entry event,
 * builds the option list and calls initViewWithData. Choosing an option or ticking the wallet box
 * reruns initViewWithData, which recomputes VAT, the wallet deduction and the total. The confirm
 * button calls submitPayment, and a successful response opens WebViewFragment with the link and
 * the last computed total.
 */
package com.calviza.beIN.ui.main.summary;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.BeINApplication;
import com.calviza.beIN.R;
import com.calviza.beIN.api.RenewProductForSmartCard;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.beans.payment.options.WalletInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.installment.PaymentChoice;
import com.calviza.beIN.ui.main.installment.PaymentOptionsAdapter;
import com.calviza.beIN.ui.main.plan.ScreenWithCard;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PaymentMethodWithCardFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_customer_id = "customer_id";
    private static String ARG_NUmberID = "carde";
    private static String ARG_RenewalPackageItem = "renwal_item";
    private static String ARG_ProductPlanItem = "palan";
    private static String ARG_Screen = "screen";
    private static String ARG_PaymentOptions = "walletAvailability";
    private static String ARG_PromoCode;
    private static String ARG_isWalletSelectd = "isWalletSelectd";

    /**
     * Values copied from the arguments in onCreate; the view code below reads them without
     * checking for null.
     */
    private String mParam1;
    private String smartCardId;
    private Product product;
    private ProductPlanItem selectedProductPlanItem;
    private ScreenWithCard currentScreenWithCard;
    private PaymentOptions paymentOptions;
    private boolean isWalletSelectd;
    /**
     * Set only by makeSelectedOption; it stays null while nothing is chosen or when the option
     * list is hidden, and both the VAT rule and submitPayment handle that case.
     */
    private PaymentChoice currentSelectedOption;

    private TextView monthlyInstallmentTxt;
    private TextView monthlyInstallmentPrice;
    private TextView totalAmountTxt;
    private TextView totalAmountPrice;
    private TextView frstPaymentTxt;
    private TextView frstPaymentPrice;
    private LinearLayout detailsContainer;
    /**
     * Tracks whether the breakdown under frstPaymentTxt is open; onClick flips it and swaps the
     * arrow icon to match.
     */
    private boolean isExpanded = false;
    private TextView title;
    private TextView packageTxt;
    private TextView packagePrice;
    private TextView priceUnit;
    private TextView packagePriceUnit;
    private TextView totalPriceUnit;
    private LinearLayout vatContainer;
    private TextView vatUnit;
    private TextView vatAmount;
    private TextView vatTxt;
    private TextView backBtn;
    private TextView packageTxt2;
    private TextView packageDiscountUnit;
    private TextView packageDiscountValue;
    private LinearLayout packageDiscountContnaer;
    private TextView packageDiscountTxt;
    private RecyclerView payment_option_list;
    private PaymentOptionsAdapter mAdapter;
    private ArrayList<PaymentChoice> mPaymentChoices;
    private LinearLayout walletContainer;
    private View walletContainerSperater;
    private TextView walletAmount;
    private TextView walletAmountUnit;
    private CheckBox payWithMyWallet;
    private TextView next;

    private RenewProductForSmartCard renewProductForSmartCard;
    /**
     * Amount due from the latest initViewWithData run, never below zero; goToPaymentWeb passes it
     * to the payment page.
     */
    private double total;
    private LoadingDialog loadingDialog;
    private String promoCode = "";
    private TextView due_date_text;
    /**
     * Wallet balance taken from the product in onCreateView; it is subtracted from the total only
     * while isWalletSelectd is true.
     */
    double walletActualBalance = 0;

    /**
     * Builds the fragment with its inputs as arguments, so they can be read back in onCreate when
     * the fragment is created again.
     */
    public static PaymentMethodWithCardFragment newInstance(ScreenWithCard screen, String smartCardId
            , Product product, ProductPlanItem planItem, PaymentOptions paymentOptions
            , boolean isWalletSelectd, String promoCode) {
        PaymentMethodWithCardFragment fragment = new PaymentMethodWithCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Screen, screen);
        args.putString(ARG_NUmberID, smartCardId);
        args.putParcelable(ARG_RenewalPackageItem, product);
        args.putParcelable(ARG_ProductPlanItem, planItem);
        args.putParcelable(ARG_PaymentOptions, paymentOptions);
        args.putString(ARG_PromoCode, promoCode);
        args.putBoolean(ARG_isWalletSelectd, isWalletSelectd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields keep their defaults when there are no arguments; promoCode then stays an empty
        // string.
        if (getArguments() != null) {
            smartCardId = getArguments().getString(ARG_NUmberID);
            product = getArguments().getParcelable(ARG_RenewalPackageItem);
            selectedProductPlanItem = getArguments().getParcelable(ARG_ProductPlanItem);
            currentScreenWithCard = (ScreenWithCard) getArguments().getSerializable(ARG_Screen);
            paymentOptions = getArguments().getParcelable(ARG_PaymentOptions);
            promoCode = getArguments().getString(ARG_PromoCode);
            isWalletSelectd = getArguments().getBoolean(ARG_isWalletSelectd);
        }

    }

    /**
     * Binds every view and sets the starting state: the confirm button is off and the breakdown is
     * hidden until the user acts.
     */
    private void findViews(View view) {
        monthlyInstallmentTxt = (TextView) view.findViewById(R.id.monthly_installment_txt);
        monthlyInstallmentPrice = (TextView) view.findViewById(R.id.monthly_installment_price);
        totalAmountTxt = (TextView) view.findViewById(R.id.total_amount_txt);
        totalAmountPrice = (TextView) view.findViewById(R.id.total_amount_price);
        frstPaymentTxt = (TextView) view.findViewById(R.id._1st_payment_txt);
        frstPaymentPrice = (TextView) view.findViewById(R.id._1st_payment_price);
        detailsContainer = view.findViewById(R.id.details_container);
        title = view.findViewById(R.id.title);
        title.setOnClickListener(this);
        packageTxt = view.findViewById(R.id.package_txt);
        packagePrice = view.findViewById(R.id.package_price);
        payment_option_list = view.findViewById(R.id.payment_option_list);
        priceUnit = view.findViewById(R.id.price_unit);
        packagePriceUnit = view.findViewById(R.id.package_price_unit);
        totalPriceUnit = view.findViewById(R.id.total_price_unit);
        vatContainer = view.findViewById(R.id.vat_container);
        vatTxt = view.findViewById(R.id.vat_txt);
        due_date_text = view.findViewById(R.id.due_date_text);
        vatUnit = view.findViewById(R.id.vat_unit);
        vatAmount = view.findViewById(R.id.vat_amount);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        next.setText(R.string.confirm);
        packageTxt2 = view.findViewById(R.id.package_txt_2);
        packageDiscountContnaer = view.findViewById(R.id.package_discount_contnaer);
        packageDiscountTxt = view.findViewById(R.id.package_discount_txt);
        packageDiscountUnit = view.findViewById(R.id.package_discount_unit);
        packageDiscountValue = view.findViewById(R.id.package_discount_value);
        walletContainer = view.findViewById(R.id.wallet_container);
        walletContainerSperater = view.findViewById(R.id.wallet_container_sperater);
        walletAmount = view.findViewById(R.id.wallet_amount);
        walletAmountUnit = view.findViewById(R.id.wallet_unit);
        payWithMyWallet = view.findViewById(R.id.pay_with_my_wallet);
        // The wallet checkbox starts hidden and is shown only when the product carries a positive
        // wallet amount; an exception there, such as a null product, just leaves it hidden.
        payWithMyWallet.setVisibility(View.GONE);
        try {


            if (product.getWalletAmount() > 0) {
                payWithMyWallet.setVisibility(View.VISIBLE);
                payWithMyWallet.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onCreateView turns the button back on when there are no options to choose from;
        // otherwise makeSelectedOption does it.
        next.setEnabled(false);
        detailsContainer.setVisibility(View.GONE);
        frstPaymentTxt.setOnClickListener(this);
        next.setOnClickListener(this);
        backBtn.setOnClickListener(this);

    }

    /**
     * Builds the choices in order: saved card if present, wallet if available, then always a final
     * "other payment options" entry.
     */
    private void initOptions() {
        mAdapter = new PaymentOptionsAdapter(isLandscapeTablet());
        mPaymentChoices = new ArrayList<>();
        if (paymentOptions.getCardInfo() != null) {
            mPaymentChoices.add(new PaymentChoice(paymentOptions.getCardInfo()));
        }
        WalletInfo walletInfo = paymentOptions.getWalletInfo();
        if (walletInfo != null && walletInfo.isWalletAvailable()) {
            String name = getString(R.string.Wallet_Balance_txt);
            mPaymentChoices.add(new PaymentChoice(name, walletInfo));
        }
        String name = getString(R.string.other_payment_options);
        mPaymentChoices.add(new PaymentChoice(name));
        // When the catch-all entry is the only choice it is selected at once and no adapter is
        // attached, so the user never has to tap it.
        if (mPaymentChoices.size() == 1 && mPaymentChoices.get(0).getName().equals(name)) {
            makeSelectedOption(0);
        } else {
            mAdapter.setOptions(mPaymentChoices);
            // Selecting a row goes through makeSelectedOption with the row's position in
            // mPaymentChoices.
            mAdapter.setOnItemSelectListener(this::makeSelectedOption);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            payment_option_list.setLayoutManager(mLayoutManager);
            payment_option_list.setAdapter(mAdapter);
        }
    }

    /**
     * Enables confirm and recomputes the summary, because whether VAT is charged depends on the
     * type of the chosen option.
     */
    private void makeSelectedOption(int position) {
        currentSelectedOption = mPaymentChoices.get(position);
        next.setEnabled(true);
        initViewWithData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_with_card_method, container, false);
        findViews(view);
        // Logs one entry event per screen type; any other value logs nothing.
        switch (currentScreenWithCard) {
            case Promotions:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Method_Promotions);
                break;
            case RenewProducts:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Method_Renew);
                break;
            case Upgrade:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Method__Upgrade);
                break;
        }

        // Without options the confirm button is usable straight away and submitPayment sends empty
        // option fields.
        if (paymentOptions.hasOptions()) {
            next.setEnabled(false);
            payment_option_list.setVisibility(View.VISIBLE);
            initOptions();
        } else {
            next.setEnabled(true);
            payment_option_list.setVisibility(View.GONE);
        }
        try {
            // Only NumberFormatException is caught here; the balance is shown with a leading minus
            // and the currency as a deduction.
            walletActualBalance = product.getWalletAmount();
            walletAmountUnit.setText("-" + getString(R.string.currency_d));
            walletAmount.setText(formatValue2(walletActualBalance));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // setChecked does not fire the OnClickListener, so the wallet state from the arguments is
        // applied by the explicit initViewWithData call below.
        payWithMyWallet.setChecked(isWalletSelectd);
        initViewWithData();
        return view;
    }


    /**
     * Recomputes every price line from the selected plan. Example: sale price "100", VAT 15, card
     * chosen, wallet ticked with balance 30 gives VAT 15 and total 100 + 15 - 30 = 85, shown as
     * "85".
     */
    private void initViewWithData() {
        double amount = getPriceValue(selectedProductPlanItem.getSalePrice());
        // postpaid plans are charged later, so no VAT is due now
        double vatBase = amount;
        double vatAmountValue = 0;
        due_date_text.setVisibility(View.GONE);
        // Postpaid plans show a due date on the day before the same day next month, and VAT is
        // worked out on a base of zero.
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, -1);
            // Locale.ENGLISH keeps the date digits Western whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            due_date_text.setVisibility(View.VISIBLE);
            String dueDate = sdf.format(calendar.getTime());
            due_date_text.setText("" + getString(R.string.due_date_is_on_s, dueDate));
            vatBase = 0;
        }

        // Defaults shown when VAT is not applied: amount 0 and a "0.0%" label.
        vatAmount.setText(formatValue2(vatAmountValue));
        vatTxt.setText(getString(R.string.vat_s_percentage, "0.0%"));
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);
            WalletInfo walletInfo = paymentOptions.getWalletInfo();
            // VAT is added only when the chosen option is a card or "other", or when no wallet is
            // available. With the wallet chosen, or nothing chosen while a wallet exists, the
            // defaults above stay.
            if ((currentSelectedOption != null && (currentSelectedOption.getType() == PaymentChoice.Option_Other || currentSelectedOption.getType() == PaymentChoice.Option_Card))
                    || walletInfo == null || !walletInfo.isWalletAvailable()) {
                try {
                    // Percentage of the base: base 200 at 5 gives 10; for postpaid the base is 0,
                    // so this is 0.
                    vatAmountValue = (vatBase * vatInfo.getVATAmount()) / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vatAmount.setText(formatValue2(vatAmountValue));
                String vatText = String.valueOf(vatInfo.getVATAmount()) + "%";
                vatTxt.setText(getString(R.string.vat_s_percentage, vatText));

            }


        } else {
            vatContainer.setVisibility(View.GONE);
        }

        monthlyInstallmentTxt.setText("" + selectedProductPlanItem.getLongDesc());
        String font_bold = BeINApplication.arabicFont_bold;
        String font_light = BeINApplication.arabicFont_Book;
        String font_regular = BeINApplication.arabicFont;
        // Typefaces are loaded from assets again on every recompute, because this method runs on
        // each selection change.
        Typeface tf_boldFont = Typeface.createFromAsset(getActivity().getAssets(), font_bold);
        Typeface tf_lightFont = Typeface.createFromAsset(getActivity().getAssets(), font_light);
        Typeface tf_regulartFont = Typeface.createFromAsset(getActivity().getAssets(), font_regular);

        String price = "0";
        // A price of zero or below, including one that could not be parsed, takes the "free" path
        // further down.
        if (amount > 0) {

            // Postpaid plans show a zero installment because nothing is charged now; formatValue
            // turns that zero into "0", not the free text.
            if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
                monthlyInstallmentPrice.setText(formatValue(0.0));

            } else {
                monthlyInstallmentPrice.setText(formatValue(amount));

            }


            // A discount counts only if it is present and is not the literal "null", "0" or empty.
            if (selectedProductPlanItem.getDiscountAmount() != null && !selectedProductPlanItem.getDiscountAmount().equals("null") && !selectedProductPlanItem.getDiscountAmount().equals("0") && !selectedProductPlanItem.getDiscountAmount().isEmpty()) {
                packageTxt.setText("" + product.getDisplayName());
                packageTxt.setTypeface(tf_boldFont);
                packageTxt2.setTypeface(tf_lightFont);
                String planDesc = product.getDescriptionHeader();
                if (planDesc != null && !planDesc.isEmpty() && !planDesc.equalsIgnoreCase("null")) {
                    packageTxt2.setText(planDesc);
                } else {
                    packageTxt2.setText("Package");
                }
                packageDiscountContnaer.setVisibility(View.VISIBLE);
                String packageDiscountPercentage = "Discount of the day (" + selectedProductPlanItem.getDiscountP() + "%)";
                packageDiscountTxt.setText(packageDiscountPercentage);
                // Shows the price before the discount by adding it back to the sale price: sale 80
                // plus discount "20" shows 100.
                packagePrice.setText(formatValue(amount + Double.parseDouble(selectedProductPlanItem.getDiscountAmount())));

                packageDiscountUnit.setText("-$");
                packageDiscountValue.setText(selectedProductPlanItem.getDiscountAmount());
                packageTxt.setVisibility(View.VISIBLE);
            } else {
                // Without a discount the product name line is hidden and the plan's long
                // description, or "Package", is used as the label.
                packageTxt.setVisibility(View.GONE);

                packageTxt.setTypeface(tf_boldFont);
                packageTxt2.setTypeface(tf_lightFont);
                String planDesc = selectedProductPlanItem.getLongDesc();
                if (planDesc != null && !planDesc.isEmpty() && !planDesc.equalsIgnoreCase("null")) {
                    packageTxt2.setText(planDesc);
                } else {
                    packageTxt2.setText("Package");
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) packageTxt2.getLayoutParams();
                params.setMarginStart(0); // value is in pixels


                packageDiscountContnaer.setVisibility(View.GONE);
                packagePrice.setText(formatValue(amount));
            }
        } else {
            // Zero-price plans show the free text and hide the currency unit.
            monthlyInstallmentPrice.setText(R.string.free);
            priceUnit.setVisibility(View.GONE);

        }

        if (amount > 0) {
            price = formatValue(amount);
            packagePriceUnit.setVisibility(View.VISIBLE);
            totalPriceUnit.setVisibility(View.VISIBLE);
        } else {
            // Postpaid keeps the price at "0"; other zero-price plans show the free text in the
            // package and first-payment lines.
            if (!selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid))
                price = getString(R.string.free);
            packagePrice.setText(price);
            packagePriceUnit.setVisibility(View.GONE);
            totalPriceUnit.setVisibility(View.GONE);

        }
        frstPaymentPrice.setText(price);
        double walletDiscount = 0.0;
        // The whole wallet balance is deducted; the clamp below stops a balance larger than the
        // bill from making the total negative.
        if (isWalletSelectd) {
            walletDiscount = walletActualBalance;
            walletContainer.setVisibility(View.VISIBLE);
            walletContainerSperater.setVisibility(View.VISIBLE);

        } else {
            walletContainer.setVisibility(View.GONE);
            walletContainerSperater.setVisibility(View.GONE);

        }
        total = amount + vatAmountValue - walletDiscount;
        // For postpaid only VAT minus wallet counts, so the plan price is never part of what is
        // due now.
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            total = vatAmountValue - walletDiscount;
        }

        if (total < 0) {
            total = 0;
        }
        // With a wallet deduction a zero total shows as "0" instead of the free text that
        // formatValue would give.
        if (walletDiscount > 0) {
            totalAmountPrice.setText(formatValue2(total));

        } else {
            totalAmountPrice.setText(formatValue(total));
        }
    }

    /**
     * Positive amounts are formatted as numbers; zero or less becomes "0" for postpaid plans and
     * the free text for others.
     */
    private String formatValue(Double amount) {
        String price;

        if (amount > 0) {
            price = formatValue2(amount);

        } else {
            if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid))
                price = "0";
            else
                price = getString(R.string.free);
        }

        return price;

    }

    /**
     * Formats with two decimals and drops a ".00" part: 12 becomes "12.00" and then "12", while
     * 12.5 stays "12.50". English symbols keep the '.' separator that the ".00" match depends on.
     */
    private String formatValue2(Double amount) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String price = decimalFormat.format(amount);
        if (price.contains(".00")) {
            price = price.replace(".00", "");

        }
        return price;
    }


    /**
     * Returns 0 when the price is null or not a number, and callers treat 0 as free.
     */
    private double getPriceValue(String price) {

        double amount = 0;
        try {
            amount = Double.parseDouble(price);

        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Dispatches by comparing the clicked view with the stored view references.
     */
    @Override
    public void onClick(View view) {
        if (view == next) {
            submitPayment();
        } else if (view == payWithMyWallet) {
            // Reads the checkbox after it has toggled, then recomputes the total with or without
            // the wallet deduction.
            isWalletSelectd = payWithMyWallet.isChecked();
            initViewWithData();
        } else if (view == title) {
            // The title acts as a back button only on landscape tablets.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (view == backBtn) {
            getActivity().onBackPressed();

        } else if (view == frstPaymentTxt) {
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


    /**
     * Dismisses the dialog from the latest startLoading call, if there was one.
     */
    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates a new dialog on each call and overwrites the reference, so stopLoading only reaches
     * the most recent one.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    @Override
    public void onDestroy() {
        // The request is handed to cancelTask before teardown, so it does not run against a
        // destroyed fragment.
        cancelTask(renewProductForSmartCard);
        super.onDestroy();
    }

    /**
     * Sends the purchase request only when a connection is available; otherwise
     * noInternetConnection handles it.
     */
    private void submitPayment() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            String option = "";
            String paymentOptionId = "";
            if (currentSelectedOption != null) {
                // The option type is sent as its number; "other" and wallet send payment option id
                // "0", a card sends its card id, and with no selection both stay empty strings.
                int type = currentSelectedOption.getType();
                option = String.valueOf(type);
                if (type == PaymentChoice.Option_Other || type == PaymentChoice.Option_Wallet) {
                    paymentOptionId = "0";
                } else {
                    paymentOptionId = currentSelectedOption.getCardInfo().getCardID();
                }
            }
            renewProductForSmartCard = new RenewProductForSmartCard.Builder().
                    setSmartcardId(smartCardId).
                    setPackageId(selectedProductPlanItem.getProductID()).
                    setOption(option).
                    setPaymentOptionId(paymentOptionId).
                    setPromoCode(promoCode).
                    setUseWallet(isWalletSelectd).
                    build();
            // The loading dialog is closed first whatever the outcome. Success opens the payment
            // page, an invalid token goes to onInvalidToken, other failures show the server
            // message, and a null response only closes the dialog.
            renewProductForSmartCard.setOnResponseListener(response -> {
                try {
                    stopLoading();
                    if (response != null) {
                        if (response.isSuccess()) {
                            goToPaymentWeb(response.getData().getPayment_link());


                        } else {
                            if (response.isInvalidToken()) {
                                onInvalidToken(response.getMessage());
                            } else {
                                showWarningMessage(response.getMessage());
                            }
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

    /**
     * Turns the screen type into the web view's screen, with Upgrades as the default, and logs the
     * matching event. It then opens the payment link with the computed total, keeping this
     * fragment on the back stack.
     */
    private void goToPaymentWeb(String link) {
        WebViewFragment.Screen screen = WebViewFragment.Screen.Upgrades;
        switch (currentScreenWithCard) {
            case Promotions:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Promotions);
                screen = WebViewFragment.Screen.Promotions;
                break;
            case RenewProducts:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Renew);
                screen = WebViewFragment.Screen.RenewProducts;
                break;
            case Upgrade:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Upgrade);
                screen = WebViewFragment.Screen.Upgrades;
                break;
        }
        switchContent(WebViewFragment.newInstance(screen, link, total), MainActivity.containerId, true);

    }
}
