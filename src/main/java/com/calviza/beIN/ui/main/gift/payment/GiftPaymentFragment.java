/*
 * Runs the order-confirmation step of the gift flow. It reads a Gift and a CreateGiftData from its
 * arguments, shows the price lines with an optional VAT line, and on confirm submits the gift and
 * opens the payment link that comes back. onCreateView picks one of two layouts: a landscape
 * tablet gets a list of price records, and other devices get separate text views. Both paths set
 * finalTotal to the gift's total plus stored VAT. A confirm click runs createGift, whose response
 * goes to makePaymentResponse and, on success, to goToPaymentWeb, which passes finalTotal on.
 */
package com.calviza.beIN.ui.main.gift.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.v2.CreateGiftApi;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CreateGiftData;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavBarFragmentForGift;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavItemGifts;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.ui.subscribe.summary.prices.PriceRecord;
import com.calviza.beIN.ui.subscribe.summary.prices.SummaryPricesListViewHolder;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class GiftPaymentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These key strings are the same ones GiftSummaryFragment uses, and that fragment builds this
     * one through newInstance with the same Gift and CreateGiftData pair.
     */
    private static String ARG_CreateGiftData = "createGiftData";
    private static final String ARG_Gift = "param1";
    private View root;
    private TextView packageTxt;
    private TextView packagePrice;
    private TextView deviceTxt;
    private TextView devicePrice;
    private TextView servicesTxt;
    private TextView servicesPrice;
    private TextView totalAmountTxt;
    private TextView totalAmountPrice;
    private TextView backBtn;
    private TextView nextBtn;

    private Gift gift;
    /**
     * Request payload sent unchanged to CreateGiftApi when the user confirms.
     */
    private CreateGiftData createGiftData;
    private TextView title;
    private RecyclerView summary_list;
    /**
     * Written by initViewWithData and initDataForTablet as the base amount plus VAT. goToPaymentWeb passes it to
     * the payment screen.
     */
    private double finalTotal = 0;
    private LinearLayout vatContainer;
    private TextView vatPersentage;
    private TextView vatCalcouatedValue;

    /**
     * Kept in a field so the response callback can dismiss the same dialog that createGift showed.
     */
    private LoadingDialog loadingDialog;

    public GiftPaymentFragment() {
    }

    /**
     * Both objects are stored as Parcelables in the arguments bundle, so onCreate can read them
     * back when the system recreates the fragment.
     */
    public static GiftPaymentFragment newInstance(Gift gift, CreateGiftData createGiftData) {
        GiftPaymentFragment fragment = new GiftPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_Gift, gift);
        args.putParcelable(ARG_CreateGiftData, createGiftData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments are set, gift and createGiftData stay null, and the view setup in
        // onCreateView reads gift directly.
        if (getArguments() != null) {
            gift = getArguments().getParcelable(ARG_Gift);
            createGiftData = getArguments().getParcelable(ARG_CreateGiftData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_payment, container, false);
        // initView must run first. It assigns root, which initDataForTablet hands to
        // SummaryPricesListViewHolder, and it wires the click listeners used by both layouts.
        initView(view);

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Gift_Order_Confirmation);

        if (isLandscapeTablet()) {
            summary_list = view.findViewById(R.id.summary_list);
            initDataForTablet();
        } else {
            // The mobile widgets must be looked up before initViewWithData writes text into them.
            initViewForMobile(view);
            initViewWithData();
        }
        return view;
    }

    /**
     * Builds package, device and service price records from the gift, adds a VAT record when VAT
     * info is stored, and renders them all into root with the list title hidden.
     */
    private void initDataForTablet() {
        ArrayList<PriceRecord> priceRecords = new ArrayList<>();

        priceRecords.add(new PriceRecord(gift.getProductName(), gift.getPrice()));
        priceRecords.add(new PriceRecord(gift.getSTBName(), gift.getSTBPrice()));


        priceRecords.add(new PriceRecord(gift.getService(), gift.getServiceCharges()));

        // getTotalAmount is parsed as a double, so a non-numeric string throws
        // NumberFormatException here.
        double totalPrice = Double.parseDouble(gift.getTotalAmount());
        finalTotal = totalPrice;

        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        if (vatInfo != null) {

            double vatPerscntage = vatInfo.getVATAmount();

            String stringVatPersentage = getString(R.string.vat_s_percentage, vatPerscntage + "%");
            // Example: a total of 200 with 15 percent VAT gives 200 * 0.15 = 30.0. This path shows
            // it as "30.0" because it uses String.valueOf, not formatingNumbers, and finalTotal
            // becomes 230.
            String stringvatCalcouted = String.valueOf(totalPrice * (vatPerscntage / 100));
            finalTotal = totalPrice + totalPrice * (vatPerscntage / 100);

            PriceRecord priceRecord = new PriceRecord(stringVatPersentage, stringvatCalcouted);
            // The VAT record is flagged with setCanAddedToTotal(false) before it is added to the
            // list.
            priceRecord.setCanAddedToTotal(false);
            priceRecords.add(priceRecord);
        }


        new SummaryPricesListViewHolder(root, priceRecords).hideTitle();
    }

    /**
     * Fills the mobile text views. The "" + prefix turns a null getter result into the text "null"
     * instead of throwing.
     */
    private void initViewWithData() {
        packageTxt.setText("" + gift.getProductName());
        packagePrice.setText("" + gift.getPrice());
        deviceTxt.setText("" + gift.getSTBName());
        devicePrice.setText("" + gift.getSTBPrice());
        servicesTxt.setText("" + gift.getService());
        servicesPrice.setText("" + gift.getServiceCharges());
        double finalAmount = Double.parseDouble(gift.getTotalAmount());

        // vat setting
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        // Stays 0 when no VAT info is stored, so finalTotal then equals the gift's total amount.
        double vatAmount = 0;
        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);

            double vatPerscntage = vatInfo.getVATAmount();
            String stringVatPersentage = getString(R.string.vat_s_percentage, vatPerscntage + "%");
            vatPersentage.setText(stringVatPersentage);


            // Example: a total of 100 with 5 percent VAT gives 5.0, shown as "5". finalTotal then
            // becomes 105, shown as "105".
            vatAmount = (vatPerscntage / 100) * finalAmount;
            vatCalcouatedValue.setText("" + formatingNumbers(vatAmount));
        } else {
            vatContainer.setVisibility(View.GONE);
        }

        finalTotal = finalAmount + vatAmount;
        totalAmountPrice.setText(formatValue(finalTotal));
    }

    /**
     * A value of zero or below is shown as the localized "free" string instead of a number.
     */
    private String formatValue(Double value) {
        if (value > 0) {
            return formatingNumbers(value);
        } else {
            return getString(R.string.free);
        }
    }

    /**
     * Two decimals with a trailing ".00" dropped: 12.5 -> "12.50", 12.0 -> "12".
     */
    private String formatingNumbers(Double value) {
        // Locale.ENGLISH fixes '.' as the decimal separator, so the ".00" check below matches
        // whatever the device locale is.
        DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String s = df.format(value);
        if (s.contains(".00")) {
            s = s.replace(".00", "");
        }

        return s;
    }

    private void initView(View view) {
        root = view.findViewById(R.id.root);
        // On landscape tablets the title view also works as a back control; see onClick.
        title = view.findViewById(R.id.textView);

        // The gift nav bar is a child fragment found by id. When it is present, it highlights the
        // order-confirmation step.
        NavBarFragmentForGift navBarFragmentForGift = (NavBarFragmentForGift) getChildFragmentManager().findFragmentById(R.id.NavBarFragmentForGift);
        if (navBarFragmentForGift != null) {
            navBarFragmentForGift.setCurrentSelectedView(NavItemGifts.OrderConfirmation);
        }

        backBtn = view.findViewById(R.id.back_btn);


        nextBtn = view.findViewById(R.id.next);
        nextBtn.setText(R.string.confirm);
        nextBtn.setEnabled(true);

        title.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void initViewForMobile(View view) {
        packageTxt = view.findViewById(R.id.package_txt);
        packagePrice = view.findViewById(R.id.package_price);
        deviceTxt = view.findViewById(R.id.device_txt);
        devicePrice = view.findViewById(R.id.device_price);
        servicesTxt = view.findViewById(R.id.services_txt);
        servicesPrice = view.findViewById(R.id.services_price);
        totalAmountTxt = view.findViewById(R.id.total_amount_txt);
        totalAmountPrice = view.findViewById(R.id.total_amount_price);

        vatContainer = view.findViewById(R.id.vat_container);
        vatPersentage = view.findViewById(R.id.vat_txt);
        vatCalcouatedValue = view.findViewById(R.id.vat_amount);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in initView.
        if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == title) {
            // A title tap goes back only on landscape tablets; on other devices it does nothing.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == nextBtn) {
            createGift();
        }
    }

    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    /**
     * The null check covers a call made before startLoadingDialog has ever run.
     */
    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog, then sends createGiftData through CreateGiftApi. The listener
     * dismisses the dialog first and forwards only a non-null response, so a null response just
     * closes the dialog and shows nothing.
     */
    private void createGift() {
        startLoadingDialog();

        new CreateGiftApi(createGiftData)
                .setOnResponseListener(baseResponse -> {
                    stopLoadingDialog();

                    if (baseResponse != null) {
                        makePaymentResponse(baseResponse);
                    }

                });
    }

    /**
     * Handles three outcomes. Success opens the payment link from the response data, an invalid
     * token goes to onInvalidToken, and any other failure shows the server message as a warning.
     */
    private void makePaymentResponse(BaseResponse<SubmitPaymentResponse> paymentResponse) {
        if (paymentResponse.isSuccess()) {
            goToPaymentWeb(paymentResponse.getData().getPayment_link());
        } else if (paymentResponse.isInvalidToken()) {
            onInvalidToken(paymentResponse.getMessage());
        } else {
            showWarningMessage(paymentResponse.getMessage());
        }
    }

    /**
     * Logs the payment-solution event, then puts a gift-mode WebViewFragment, given the link and
     * finalTotal, into MainActivity.containerId. finalTotal holds whatever the init method that
     * ran in onCreateView computed.
     */
    private void goToPaymentWeb(String paymentLink) {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution);

        WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.Screen.Gift, paymentLink, finalTotal);
        switchContent(fragment, MainActivity.containerId, true);
    }
}
