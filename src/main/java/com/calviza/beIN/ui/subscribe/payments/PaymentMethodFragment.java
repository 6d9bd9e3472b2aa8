/*
 * Shows the order summary for a subscription: package, plan, device, add-on and service prices,
 * VAT, wallet credit and the total due, then starts the payment request. The factory methods put
 * the chosen items into the arguments Bundle, onCreate reads them into fields, and onCreateView
 * wires the views and calls initViewWithData, which computes every amount and stores the payable
 * total in finalTotal. Toggling the wallet checkbox re-runs that computation. Confirm sends either
 * SubmitPaymentInfo or SaveCollectionCustomer, and a successful response with a payment link opens
 * WebViewFragment with that link and finalTotal.
 */
package com.calviza.beIN.ui.subscribe.payments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.BeINApplication;
import com.calviza.beIN.R;
import com.calviza.beIN.api.SaveCollectionCustomer;
import com.calviza.beIN.api.SubmitPaymentInfo;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.delivery.DeliveryAddress;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.prosonal.CustomerCollectionParams;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PaymentMethodFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by the factory methods and onCreate. A key a factory does not set reads
     * back as null in onCreate, so the matching field stays null.
     */
    private static final String ARG_customer_id = "customer_id";
    private static String ARG_Address = "address";
    private static String ARG_CustomerParams = "customer_param";
    private static String ARG_PromoCode = "promoCode";
    private static final String ARG_Product = "product";
    private static final String ARG_AddonItem = "addon";
    private static final String ARG_DeviceItem = "device";
    private static final String ARG_ServiceItem = "service";
    private static final String ARG_ProductPlanIte = "product_plan";

    private TextView title;
    private TextView dueDateText;
    private TextView monthlyInstallmentTxt;
    private TextView monthlyInstallmentPrice;
    private TextView totalAmountTxt;
    private TextView totalAmountPrice;
    private TextView frstPaymentTxt;
    private TextView frstPaymentPrice;
    private LinearLayout detailsContainer;
    private TextView packageTxt;
    private TextView packagePrice;
    private TextView deviceTxt;
    private TextView devicePrice;
    private LinearLayout addOnsContainer;
    private TextView addOnsTxt;
    private TextView addOnsPrice;
    private TextView servicesTxt;
    private CheckBox payWithMyWallet;
    private TextView servicesPrice;
    private TextView monthlyInstallmentPriceUnit;
    private TextView packageUnit;
    private TextView deviceUnit;
    private TextView addOnsUnit;
    private TextView servicesUnit;
    private TextView totalAmountUnit;

    private TextView walletAmount;
    private TextView walletAmountUnit;
    private View walletContainerSperater;
    private LinearLayout walletContainer;
    private LinearLayout packageDiscountContnaer;
    private LinearLayout vatContainer;
    private TextView vatPersentage;
    private TextView vatCalcouatedValue;

    private TextView packageTxt2;
    private TextView packageDiscountTxt;
    private TextView packageDiscountUnit;
    private TextView packageDiscountValue;

    /**
     * Selections read from the arguments in onCreate. initViewWithData and the request builders
     * dereference the plan, device, service and product without null checks; only the add-on is
     * treated as optional.
     */
    private ProductPlanItem selectedProductPlanItem;
    private AddonItem selectedAddonItem;
    private DeviceItem selectedDeviceItem;
    private ServiceItem selectedServiceItem;
    private Product selectedProduct;
    /**
     * Whether the price breakdown under the first-payment row is open; flipped each time that row
     * is tapped.
     */
    private boolean isExpanded = false;
    private TextView next;
    private TextView backBtn;
    private LoadingDialog loadingDialog;
    private String customer_id;
    private SaveCollectionCustomer saveCollectionCustomer;
    private CustomerCollectionParams customerParams;
    private CountryLookupItem country;
    private DeliveryAddress mAddress;
    /**
     * Amount actually payable after VAT and wallet credit, clamped at zero; recomputed by every
     * initViewWithData call and passed on to the payment web screen.
     */
    private double finalTotal;
    /**
     * Seeded from the product's pay-from-wallet flag in onCreate, then replaced by the checkbox
     * state whenever the user taps it.
     */
    private boolean isWalletSelectd = false;
    private SubmitPaymentInfo submitPaymentInfo;
    private String promoCode;

    /**
     * Builds the fragment without a delivery address or customer collection params, so onCreate
     * leaves both of those fields null.
     */
    public static PaymentMethodFragment newInstance(String customer_id,
                                                    Product selectedProduct,
                                                    AddonItem addonItem,
                                                    DeviceItem deviceItem,
                                                    ServiceItem serviceItem,
                                                    ProductPlanItem productPlanItem,
                                                    String promoCode) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_customer_id, customer_id);
        args.putParcelable(ARG_AddonItem, addonItem);
        args.putParcelable(ARG_DeviceItem, deviceItem);
        args.putParcelable(ARG_Product, selectedProduct);
        args.putParcelable(ARG_ProductPlanIte, productPlanItem);
        args.putParcelable(ARG_ServiceItem, serviceItem);
        args.putString(ARG_PromoCode, promoCode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Full variant that also carries the delivery address and the customer collection params used
     * by saveCustomer and the external-service request.
     */
    public static PaymentMethodFragment newInstance(String customer_id,
                                                    DeliveryAddress mAddress,
                                                    Product selectedProduct,
                                                    AddonItem addonItem,
                                                    DeviceItem deviceItem,
                                                    ServiceItem serviceItem,
                                                    ProductPlanItem productPlanItem,
                                                    String promoCode,
                                                    CustomerCollectionParams customerParams) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_customer_id, customer_id);
        args.putParcelable(ARG_Address, mAddress);
        args.putString(ARG_PromoCode, promoCode);
        args.putParcelable(ARG_AddonItem, addonItem);
        args.putParcelable(ARG_DeviceItem, deviceItem);
        args.putParcelable(ARG_Product, selectedProduct);
        args.putParcelable(ARG_ProductPlanIte, productPlanItem);
        args.putParcelable(ARG_ServiceItem, serviceItem);
        args.putParcelable(ARG_CustomerParams, customerParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when there is no customer id yet: stores an empty id and no delivery address, and
     * relies on the passed collection params.
     */
    public static PaymentMethodFragment newInstanceForCollectionService(Product selectedProduct,
                                                                        AddonItem addonItem,
                                                                        DeviceItem deviceItem,
                                                                        ServiceItem serviceItem,
                                                                        ProductPlanItem productPlanItem,
                                                                        String promoCode,
                                                                        CustomerCollectionParams customerParams) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_customer_id, "");
        args.putParcelable(ARG_CustomerParams, customerParams);
        args.putParcelable(ARG_AddonItem, addonItem);
        args.putParcelable(ARG_DeviceItem, deviceItem);
        args.putParcelable(ARG_Product, selectedProduct);
        args.putParcelable(ARG_ProductPlanIte, productPlanItem);
        args.putParcelable(ARG_ServiceItem, serviceItem);
        args.putString(ARG_PromoCode, promoCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every view and sets the initial state of the controls; it reads selectedProduct and
     * isWalletSelectd, so it must run after onCreate has filled them.
     */
    private void findViews(View itemView) {
        title = itemView.findViewById(R.id.textView);
        dueDateText = itemView.findViewById(R.id.due_date_text);
        monthlyInstallmentTxt = itemView.findViewById(R.id.monthly_installment_txt);
        monthlyInstallmentPrice = itemView.findViewById(R.id.monthly_installment_price);
        totalAmountTxt = itemView.findViewById(R.id.total_amount_txt);
        totalAmountPrice = itemView.findViewById(R.id.total_amount_price);
        frstPaymentTxt = itemView.findViewById(R.id._1st_payment_txt);
        frstPaymentPrice = itemView.findViewById(R.id._1st_payment_price);
        detailsContainer = itemView.findViewById(R.id.details_container);
        packageTxt = itemView.findViewById(R.id.package_txt);
        packagePrice = itemView.findViewById(R.id.package_price);
        deviceTxt = itemView.findViewById(R.id.device_txt);
        devicePrice = itemView.findViewById(R.id.device_price);
        addOnsContainer = itemView.findViewById(R.id.add_ons_container);
        addOnsTxt = itemView.findViewById(R.id.add_ons_txt);
        addOnsPrice = itemView.findViewById(R.id.add_ons_price);
        vatContainer = itemView.findViewById(R.id.vat_container);
        vatPersentage = itemView.findViewById(R.id.vat_txt);
        vatCalcouatedValue = itemView.findViewById(R.id.vat_amount);
        servicesTxt = itemView.findViewById(R.id.services_txt);
        servicesPrice = itemView.findViewById(R.id.services_price);
        monthlyInstallmentPriceUnit = itemView.findViewById(R.id.monthly_installment_price_unit);
        packageUnit = itemView.findViewById(R.id.package_unit);
        deviceUnit = itemView.findViewById(R.id.device_unit);
        addOnsUnit = itemView.findViewById(R.id.add_ons_unit);
        servicesUnit = itemView.findViewById(R.id.services_unit);
        totalAmountUnit = itemView.findViewById(R.id.total_amount_unit);
        walletContainer = itemView.findViewById(R.id.wallet_container);
        walletContainerSperater = itemView.findViewById(R.id.wallet_container_sperater);
        walletAmountUnit = itemView.findViewById(R.id.wallet_unit);
        walletAmount = itemView.findViewById(R.id.wallet_amount);
        payWithMyWallet = itemView.findViewById(R.id.pay_with_my_wallet);
        // Reflects the product's stored wallet preference before any user tap.
        payWithMyWallet.setChecked(isWalletSelectd);
        payWithMyWallet.setOnClickListener(this);
        try {
            // The wallet option is offered only to a logged-in user whose product reports a
            // positive wallet amount. If the check throws, the exception is only printed and the
            // checkbox keeps the visibility set in the layout.
            if (LocalStorageManager.getInstance().hasActiveUser() && selectedProduct.getWalletAmount() > 0) {
                payWithMyWallet.setVisibility(View.VISIBLE);
            } else {
                payWithMyWallet.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        packageTxt2 = itemView.findViewById(R.id.package_txt_2);
        packageDiscountContnaer = itemView.findViewById(R.id.package_discount_contnaer);
        packageDiscountTxt = itemView.findViewById(R.id.package_discount_txt);
        packageDiscountUnit = itemView.findViewById(R.id.package_discount_unit);
        packageDiscountValue = itemView.findViewById(R.id.package_discount_value);

        backBtn = itemView.findViewById(R.id.back_btn);
        next = itemView.findViewById(R.id.next);
        // The shared next button is relabelled as confirm on this last step and made tappable.
        next.setText(R.string.confirm);
        next.setEnabled(true);

        // The per-item breakdown starts collapsed; tapping the first-payment row expands it.
        detailsContainer.setVisibility(View.GONE);

        frstPaymentTxt.setOnClickListener(this);
        next.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selections passed through the factory methods. With no arguments at all,
        // every field stays at its default and the later screen setup would have nothing to read.
        if (getArguments() != null) {
            customerParams = getArguments().getParcelable(ARG_CustomerParams);
            customer_id = getArguments().getString(ARG_customer_id);
            mAddress = getArguments().getParcelable(ARG_Address);
            selectedAddonItem = getArguments().getParcelable(ARG_AddonItem);
            selectedDeviceItem = getArguments().getParcelable(ARG_DeviceItem);
            selectedServiceItem = getArguments().getParcelable(ARG_ServiceItem);
            selectedProductPlanItem = getArguments().getParcelable(ARG_ProductPlanIte);
            selectedProduct = getArguments().getParcelable(ARG_Product);
            // The wallet choice made earlier in the flow becomes this screen's starting state.
            isWalletSelectd = selectedProduct.isPayFromWallet();
            promoCode = getArguments().getString(ARG_PromoCode);

        }
    }

    public PaymentMethodFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_method, container, false);

        findViews(view);
        // Logs a different analytics event depending on whether a login token is stored, which
        // separates adding a subscription from a first-time subscribe.
        if (!LocalStorageManager.getInstance().getToken().isEmpty()) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Method_Add_Subscription);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Method_Subscribe_to_beIN);
        }
        // Copies the country chosen in the hosting activity. The cast assumes the host is
        // SubscriptionActivity.
        SubscriptionActivity parentActivity = (SubscriptionActivity) getActivity();
        if (parentActivity != null) {
            country = parentActivity.country;
        }
        initViewWithData();
        return view;
    }

    /**
     * Fills the summary and computes the totals. Missing or unparsable prices count as 0 through
     * getPriceValue. Because all values are recomputed from the selections on each call, toggling
     * the wallet can simply call this again. Example, prepaid: plan 10, device 20, add-on 5,
     * service 15 gives a first payment of 50; VAT of 5 adds 2.5; a wallet of 30 gives finalTotal
     * 22.5.
     */
    private void initViewWithData() {
        double intallment = getPriceValue(selectedProductPlanItem.getSalePrice());
        double packagePriceValue = getPriceValue(selectedProduct.getPrice());
        double deviceValue = getPriceValue(selectedDeviceItem.getPrice());
        double addonsValue = 0;
        double servicesValue = getPriceValue(selectedServiceItem.getPrice());

        monthlyInstallmentTxt.setText(selectedProductPlanItem.getLongDesc() + "");
        // A postpaid plan shows its monthly price as 0 here, since its cost is not part of the
        // first payment.
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            monthlyInstallmentPrice.setText(formatingNumbers(0.0));
        } else {
            monthlyInstallmentPrice.setText(formatValue(intallment));
        }
        // The currency unit is shown only for a positive amount; otherwise formatValue prints the
        // free label, which stands without a unit. The same rule is applied to each row below.
        if (intallment > 0) {
            monthlyInstallmentPriceUnit.setVisibility(View.VISIBLE);
        } else {
            monthlyInstallmentPriceUnit.setVisibility(View.GONE);
        }


        // Both fonts are loaded from the app assets, so this needs the fragment to be attached to
        // an activity.
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), BeINApplication.arabicFont_bold);
        Typeface bookFont = Typeface.createFromAsset(getActivity().getAssets(), BeINApplication.arabicFont_Book);

        String discountAmount = selectedProduct.getDiscountAmount();
        // A discount counts only when the text is non-null, not the literal "null", not "0" and
        // not empty. Any other text must parse as a double, or parseDouble below throws.
        if (discountAmount != null && !discountAmount.equals("null") && !discountAmount.equals("0") && !discountAmount.isEmpty()) {
            packageTxt.setTypeface(boldFont);
            packageTxt2.setTypeface(bookFont);
            String descriptionHeader = selectedProduct.getDescriptionHeader();
            // Without a usable description header, the bold line shows the product's HTML display
            // name and the second line shows a fixed label; with one, the second line shows the
            // header instead.
            if (descriptionHeader == null || descriptionHeader.equals("") || descriptionHeader.equals("null")) {
                packageTxt.setText(Html.fromHtml(selectedProduct.getDisplayName(), Html.FROM_HTML_MODE_LEGACY) + "");

                packageTxt2.setText("Package");
            } else {
                packageTxt2.setText(descriptionHeader + "");
            }
            packageDiscountContnaer.setVisibility(View.VISIBLE);
            // The label is built from the product's discount percentage, e.g. a value of 10 gives
            // "Discount of the day (10%)".
            String discount = "Discount of the day (" + selectedProduct.getDiscountP() + "%)";
            packageDiscountTxt.setText(discount);

            // price shown before the discount is taken off
            double packagePriceBeforeDiscount = Double.parseDouble(discountAmount) + packagePriceValue;
            String packagePriceText = formatValue(packagePriceBeforeDiscount);
            // For a postpaid plan whose pre-discount price is zero, "0" is shown instead of the
            // free label.
            if (packagePriceBeforeDiscount == 0 && selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
                packagePriceText = formatingNumbers(0.0);
            }
            packagePrice.setText(packagePriceText);
            packageDiscountUnit.setText("-$");
            packageDiscountValue.setText(discountAmount);

            packageTxt.setVisibility(View.VISIBLE);
        } else {
            // Without a discount, only the second line is used for the product name, and it is
            // bold only on a landscape tablet.
            packageTxt.setVisibility(View.GONE);
            packageTxt2.setText(Html.fromHtml(selectedProduct.getDisplayName(), Html.FROM_HTML_MODE_LEGACY) + "");
            if (isLandscapeTablet()) {
                packageTxt2.setTypeface(boldFont);
            } else {
                packageTxt2.setTypeface(bookFont);
            }
            // The start margin of the name line is set to zero on its existing layout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) packageTxt2.getLayoutParams();
            layoutParams.setMarginStart(0);

            packageDiscountContnaer.setVisibility(View.GONE);

            packagePrice.setText(formatValue(packagePriceValue));
        }

        if (packagePriceValue > 0) {
            packageUnit.setVisibility(View.VISIBLE);
        } else {
            packageUnit.setVisibility(View.GONE);
        }

        deviceTxt.setText(selectedDeviceItem.getDisplayName() + "");
        devicePrice.setText(formatValue(deviceValue));
        if (deviceValue > 0) {
            deviceUnit.setVisibility(View.VISIBLE);
        } else {
            deviceUnit.setVisibility(View.GONE);
        }

        // The add-on is optional: with none selected its row is hidden and it adds 0 to the first
        // payment.
        if (selectedAddonItem != null) {
            addonsValue = getPriceValue(selectedAddonItem.getPrice());
            addOnsTxt.setText(selectedAddonItem.getDisplayName() + "");
            addOnsPrice.setText(formatValue(addonsValue));
            if (addonsValue > 0) {
                addOnsUnit.setVisibility(View.VISIBLE);
            } else {
                addOnsUnit.setVisibility(View.GONE);
            }

        } else {
            addOnsContainer.setVisibility(View.GONE);
        }

        servicesTxt.setText(selectedServiceItem.getDisplayName() + "");
        servicesPrice.setText(formatValue(servicesValue));
        if (servicesValue > 0) {
            servicesUnit.setVisibility(View.VISIBLE);
        } else {
            servicesUnit.setVisibility(View.GONE);
        }

        // The first payment always includes device, add-on and service. Postpaid plans bill the
        // plan later, on the due date shown; prepaid plans add the plan price now.
        double firstInstallment = deviceValue + addonsValue + servicesValue;
        double firstInstallmentWithPlan = intallment + firstInstallment;

        dueDateText.setVisibility(View.GONE);
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            String date = StaticMethods.getNextDueTime();
            dueDateText.setVisibility(View.VISIBLE);
            dueDateText.setText(getString(R.string.due_date_is_on_s, date) + "");
        } else {
            // prepaid plans pay the plan price up front
            firstInstallment = firstInstallmentWithPlan;
        }

        frstPaymentPrice.setText(formatValue(firstInstallment));

        // VAT applies only when stored VAT info exists and is charged on the first payment alone.
        // Example: a rate of 5 on 50 gives 50 * 0.05 = 2.5. Without VAT info the row is hidden and
        // VAT counts as 0.
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        double vatAmount = 0;
        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);
            double vatPersentageValue = vatInfo.getVATAmount();
            String vatPersentageText = getString(R.string.vat_s_percentage, vatPersentageValue + "%");
            vatPersentage.setText(vatPersentageText);
            vatAmount = firstInstallment * (vatPersentageValue / 100);
            vatCalcouatedValue.setText("" + formatingNumbers(vatAmount));
        } else {
            vatContainer.setVisibility(View.GONE);
        }

        double walletCalculatedValue = 0;

        // When the wallet is selected, the product's full wallet amount is shown as a deduction
        // and subtracted below. It is not capped at the amount due, so the total can go negative
        // before the clamp.
        if (isWalletSelectd) {
            walletContainer.setVisibility(View.VISIBLE);
            walletContainerSperater.setVisibility(View.VISIBLE);
            try {
                walletCalculatedValue = selectedProduct.getWalletAmount();
                walletAmountUnit.setText("-" + getString(R.string.currency_d));
                walletAmount.setText(formatingNumbers(walletCalculatedValue));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        } else {
            walletContainer.setVisibility(View.GONE);
            walletContainerSperater.setVisibility(View.GONE);
        }


        // Example: 50 + 2.5 - 60 = -7.5, which is stored as 0.
        finalTotal = firstInstallment + vatAmount - walletCalculatedValue;
        if (finalTotal < 0) {
            finalTotal = 0;
        }

        // With wallet credit the total is printed as a number even when it is 0, and the unit's
        // visibility is left unchanged; without credit a zero total shows the free label and the
        // unit follows the first payment.
        if (walletCalculatedValue > 0) {
            totalAmountPrice.setText(formatingNumbers(finalTotal));
        } else {
            totalAmountPrice.setText(formatValue(finalTotal));
            if (firstInstallment > 0) {
                totalAmountUnit.setVisibility(View.VISIBLE);
            } else {
                totalAmountUnit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Positive amounts are printed as numbers; zero and negative amounts show the localized free
     * string.
     */
    private String formatValue(double value) {
        if (value > 0) {
            return formatingNumbers(value);
        }
        return getString(R.string.free);
    }

    /**
     * Marks the confirm-order step in the hosting activity's nav bar. Any failure, such as a
     * different host activity, is printed and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            SubscriptionActivity activity = (SubscriptionActivity) requireActivity();
            activity.getNavBarFragment().setCurrentSelectedView(NavItemView.Confirm_Order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the value with two decimals, dropping a trailing ".00".
     */
    private String formatingNumbers(double value) {
        // English symbols keep a dot as the decimal separator whatever the device locale, which
        // the ".00" check relies on. Example: 22.0 becomes "22.00" and then "22", while 22.5 stays
        // "22.50".
        DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String result = df.format(value);
        if (result.contains(".00")) {
            result = result.replace(".00", "");
        }
        return result;
    }


    /**
     * Returns 0 for a null or non-numeric price instead of throwing, so a missing price is
     * displayed as free and adds nothing to the totals.
     */
    private double getPriceValue(String price) {
        double value = 0;
        try {
            value = Double.parseDouble(price);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        // Confirm sends SubmitPaymentInfo for an external service and goes through saveCustomer
        // otherwise.
        if (v == next) {
            if (selectedServiceItem.isExternalService()) {
                submitPayment();
            } else {
                saveCustomer();
            }
        } else if (v == title) {
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == payWithMyWallet) {
            isWalletSelectd = payWithMyWallet.isChecked();
            initViewWithData();
        } else if (v == frstPaymentTxt) {

            // Toggles the breakdown and swaps the row's leading arrow between expand and collapse.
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
     * Dismisses only the most recently created dialog, since startLoadingDialog replaces the field
     * each time it is called.
     */
    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        // Shown through the fragment manager under the tag "loa"; each response listener calls
        // stopLoadingDialog before handling the result.
        loadingDialog.show(getFragmentManager(), "loa");
    }

    @Override
    public void onDestroy() {
        // Both request fields are handed to cancelTask before the base teardown; either one is
        // still null if that request was never started.
        cancelTask(submitPaymentInfo);
        cancelTask(saveCollectionCustomer);
        super.onDestroy();
    }

    /**
     * Builds the collection request and starts it. Without a connection it reports that and
     * returns before any dialog is shown.
     */
    private void saveCustomer() {
        boolean isConnected = StaticMethods.isConnectionAvailable(getActivity());
        if (!isConnected) {
            noInternetConnection();
            return;
        }
        startLoadingDialog();
        // For a logged-in user, fresh params replace any passed in: the personal fields are blank
        // and only the selected plan, device, service, add-on and product ids are filled.
        // Otherwise the params from the arguments are reused and only the fields below are set.
        if (LocalStorageManager.getInstance().hasActiveUser()) {

            customerParams = new CustomerCollectionParams();

            customerParams.setCountry_id("");
            customerParams.setEnkm("");
            customerParams.setFirst_name("");
            customerParams.setMiddle_name("");
            customerParams.setLast_name("");
            customerParams.setMobile_country_code("");
            customerParams.setMobile("");
            customerParams.setVerification_code("");

            customerParams.setPackage_id(selectedProductPlanItem.getProductID());
            customerParams.setDevice_id(selectedDeviceItem.getId());
            customerParams.setService_id(selectedServiceItem.getId());
            // The add-on id is sent only when an add-on is selected and has a product id.
            if (selectedAddonItem != null) {
                if (selectedAddonItem.getProductID() != null) {
                    customerParams.setAddons(selectedAddonItem.getProductID());
                }
            }
            customerParams.setEntity_product_id(selectedProduct.getId());
        }

        // Delivery details are attached only for an external service with an address; in every
        // other case the flag goes out as "0".
        customerParams.setIs_external_service("0");
        if (selectedServiceItem.isExternalService() && mAddress != null) {
            customerParams.setIs_external_service("1");
            customerParams.setDelivery_city(mAddress.getCityName());
            customerParams.setDelivery_address(mAddress.getFullAddress());
            customerParams.setPostal_code(mAddress.getPostcode());
        }
        // The wallet choice and promo code are sent on both the logged-in path and the
        // passed-params path.
        customerParams.setUse_wallet(isWalletSelectd ? "1" : "0");
        customerParams.setPromo_code(promoCode);
        saveCollectionCustomer = new SaveCollectionCustomer(customerParams);
        // Closes the dialog, then opens the payment page on success with a link or shows the
        // server message on failure. A null response only closes the dialog, and a success without
        // a link does nothing more.
        saveCollectionCustomer.setOnResponseListener(baseResponse -> {
            stopLoadingDialog();
            Log.d("SaveCustomer", "SaveCustomer baseResponse->" + baseResponse);
            if (baseResponse != null) {
                if (baseResponse.isSuccess()) {
                    String paymentLinkUrl = baseResponse.getData().getPayment_link();
                    if (paymentLinkUrl != null) {
                        goToPaymentWeb(paymentLinkUrl);
                    }
                } else {
                    showWarningMessage(baseResponse.getMessage());
                }
            }
        });
    }


    /**
     * Sends the payment request built from the selected ids, the stored customer id, the promo
     * code and the wallet choice.
     */
    private void submitPayment() {
        boolean isConnected = StaticMethods.isConnectionAvailable(requireActivity());
        if (!isConnected) {
            noInternetConnection();
            return;
        }
        String plan_id = selectedProductPlanItem.getProductID();
        String device_id = selectedDeviceItem.getId();
        String service_id = selectedServiceItem.getId();
        // An empty string is sent when no add-on is selected.
        String addon_id = "";
        if (selectedAddonItem != null) {
            addon_id = selectedAddonItem.getProductID();
        }
        String product_ID = selectedProduct.getProductID();
        startLoadingDialog();

        // Only the external-service variant carries the delivery address and an is-external flag,
        // which is always "1" inside this branch.
        if (selectedServiceItem.isExternalService()) {
            String is_external = selectedServiceItem.isExternalService() ? "1" : "0";
            submitPaymentInfo = new SubmitPaymentInfo(customer_id, plan_id, device_id, service_id, addon_id, product_ID, is_external, mAddress, promoCode, isWalletSelectd);
        } else {
            submitPaymentInfo = new SubmitPaymentInfo(customer_id, plan_id, device_id, service_id, addon_id, product_ID, promoCode, isWalletSelectd);
        }
        // Like the save-customer listener, but any exception thrown while handling the response is
        // caught and printed, so a failure here leaves the screen as it is.
        submitPaymentInfo.setOnResponseListener(response -> {
            try {
                stopLoadingDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        String paymentLinkUrl = response.getData().getPayment_link();
                        if (paymentLinkUrl != null) {
                            goToPaymentWeb(paymentLinkUrl);
                        }
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Logs the payment-solution event matching the login state, then shows WebViewFragment with
     * the link and the finalTotal from the latest initViewWithData call, in SubscriptionActivity's
     * container.
     */
    private void goToPaymentWeb(String paymentLinkUrl) {
        if (!LocalStorageManager.getInstance().getToken().isEmpty()) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Add_Subscription);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Subscribe_to_beIN);
        }

        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.PaymentMethod, paymentLinkUrl, finalTotal), SubscriptionActivity.container.getId(), true);
    }


}
