/*
 * Confirmation step for a box-office order: it lists the chosen products with their prices, adds
 * VAT when VAT settings are stored locally, and shows the total. onCreate restores the card id and
 * product list from the arguments, and onCreateView fills the screen from them. Confirm sends the
 * card id and the product ids to the renew request while a loading dialog blocks repeat taps; a
 * successful response opens the returned payment link in WebViewFragment together with the
 * computed total.
 */
package com.calviza.beIN.ui.main.box_office;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.RenewBoxOfficeForSmartCard;
import com.calviza.beIN.beans.BoxOfficeProductsItem;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.box_office.payments.BoxOfficePricesAdapter;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class BoxOffiecePaymentMethodFragment extends BaseFragment implements View.OnClickListener {

    private static String ARG_NUmberID = "carde";
    private static final String ARG_customer_id = "customer_id";
    private static String ARG_BoxOfficeProductsItem = "BoxOfficeProductsItem";
    private String mParam1;
    private String smartCardID;
    private TextView totalAmountPrice;
    private TextView backBtn;
    private TextView title;
    private TextView next;
    private TextView vatTxt;
    private TextView vatUnit;
    private LoadingDialog loadingDialog;
    private TextView vatAmount;
    private RecyclerView boxOfficeItemsRecyclerView;
    private TextView priceUnit;
    private double total_;
    private LinearLayout vatContainer;
    private RenewBoxOfficeForSmartCard renewBoxOfficeForSmartCard;

    private ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems;


    public BoxOffiecePaymentMethodFragment() {
        // Required empty public constructor
    }

    /**
     * The products travel as a Parcelable list in the arguments, so BoxOfficeProductsItem must be
     * Parcelable and the list is rebuilt from the Bundle in onCreate.
     */
    public static BoxOffiecePaymentMethodFragment newInstance(String smartCardId, ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems) {
        BoxOffiecePaymentMethodFragment fragment = new BoxOffiecePaymentMethodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmberID, smartCardId);
        args.putParcelableArrayList(ARG_BoxOfficeProductsItem, boxOfficeProductsItems);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smartCardID = getArguments().getString(ARG_NUmberID);
            boxOfficeProductsItems = getArguments().getParcelableArrayList(ARG_BoxOfficeProductsItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_order_box_office_payment_method, container, false);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Box_Office_Order_Confirmation);

        findViews(v);
        initViewWithData();
        return v;
    }

    private void findViews(View v) {
        totalAmountPrice = v.findViewById(R.id.total_amount_price);
        boxOfficeItemsRecyclerView = v.findViewById(R.id.box_office_items_RecyclerView);
        title = v.findViewById(R.id.textView);
        backBtn = v.findViewById(R.id.back_btn);
        next = v.findViewById(R.id.next);
        vatContainer = v.findViewById(R.id.vat_container);
        vatTxt = v.findViewById(R.id.vat_txt);
        vatUnit = v.findViewById(R.id.vat_unit);
        vatAmount = v.findViewById(R.id.vat_amount);
        next.setText(R.string.confirm);
        next.setEnabled(true);
        next.setOnClickListener(this);
        title.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }



    private void initViewWithData() {
        BoxOfficePricesAdapter adapter = new BoxOfficePricesAdapter(boxOfficeProductsItems);
        boxOfficeItemsRecyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        boxOfficeItemsRecyclerView.setLayoutManager(layoutManager);
        // vat stays 0 when no VAT info is stored or the percentage cannot be read, so the total
        // then equals the sum of prices.
        double priceTotal = 0, vat = 0;

        // Prices arrive as strings; getPriceValue turns each into a number, counting any
        // unparsable price as 0.
        for (int indox = 0; indox < boxOfficeProductsItems.size(); indox++) {
            priceTotal = priceTotal + getPriceValue(boxOfficeProductsItems.get(indox).getPrice());
        }
        final VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        // VAT defaults to zero and 0.0% first, so the fields hold sensible text even when the
        // container is later hidden.
        String vatTxtValue = formatValue2(0d);
        vatAmount.setText(vatTxtValue);
        vatTxt.setText(getString(R.string.vat_s_percentage, "0.0%"));

        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);
            try {
                // VAT is a percentage of the sum, e.g. prices 120 and 80 with 15 give (200 × 15) /
                // 100 = 30.
                vat = (priceTotal * vatInfo.getVATAmount()) / 100;
            } catch (Exception e) {
                e.printStackTrace();
            }
            vatTxtValue = formatValue2(vat);
            vatAmount.setText(vatTxtValue);
            String vatValue = vatInfo.getVATAmount() + "%";
            vatTxt.setText(getString(R.string.vat_s_percentage, vatValue));

        } else {
            vatContainer.setVisibility(View.GONE);

        }
        vatTxtValue = formatValue(priceTotal);

        double d = (priceTotal + vat);

        // The total is kept in a field so goToPaymentWeb can pass it to the payment web view; with
        // the example above it is 230.
        total_ = priceTotal + vat;

        totalAmountPrice.setText((formatValue(d)));


    }

    /**
     * Amounts of zero or less show the "free" text; positive amounts use formatValue2, so a total
     * of 230 is shown as "230".
     */
    private String formatValue(Double money) {

        String result;

        if (money > 0.0) {
            result = formatValue2(money);
        } else {
            result = getString(R.string.free);
        }
        return result;
    }

    /**
     * Always two decimals with English symbols, so the separator is a dot whatever the device
     * locale; e.g. 12.5 gives "12.50", while 30 gives "30.00", which the next step shortens to
     * "30".
     */
    private String formatValue2(Double money) {

        DecimalFormat formatter = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String values = formatter.format(money);
        if (values.contains(".00")) {
            values = values.replace(".00", "");
        }
        return values;
    }

    /**
     * Returns 0 for text that is not a number, so a bad price lowers the total rather than
     * stopping the screen.
     */
    private double getPriceValue(String amount) {
        double value = 0;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onClick(View view) {
        if (view == next) {
            if (StaticMethods.isConnectionAvailable(getActivity())) {
                submitPayment();
            } else {
                noInternetConnection();
            }
        } else if (view == title) {
            // The title acts as a back control only on landscape tablets; elsewhere tapping it
            // does nothing.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (view == backBtn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Dismisses the dialog if one was shown and re-enables confirm so the user can retry after a
     * failure.
     */
    private void stopLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        next.setEnabled(true);
    }

    private void startLoading() {
        // next stays disabled until stopLoading, so only one dialog and one request run at a time.
        next.setEnabled(false);
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }


    @Override
    public void onDestroy() {
        cancelTask(renewBoxOfficeForSmartCard);
        super.onDestroy();
    }

    /**
     * Requires a non-empty product list: the closing bracket is appended only together with the
     * last id.
     */
    private void submitPayment() {// call api


        startLoading();
        // Builds a bracketed, comma-separated id list, e.g. ids 5 and 7 give "[5,7]" and a single
        // id 9 gives "[9]".
        String Products_id_lst = "[";

        for (int index = 0; index < boxOfficeProductsItems.size(); index++) {
            Products_id_lst = Products_id_lst + boxOfficeProductsItems.get(index).getProductID();
            if (index < (boxOfficeProductsItems.size() - 1)) {
                Products_id_lst = Products_id_lst + ",";
            }else {
                Products_id_lst = Products_id_lst + "]";

            }
        }


        renewBoxOfficeForSmartCard = new RenewBoxOfficeForSmartCard(smartCardID, Products_id_lst);
        renewBoxOfficeForSmartCard.setOnResponseListener(response -> {
            try {
                // The dialog is dismissed before the response is checked, so it also closes when
                // the response is null or the handler throws.
                stopLoading();
                if (null != response) {
                    if (response.isSuccess()) {
                        goToPaymentWeb(response.getData().getPayment_link());
                    } else if (response.isInvalidToken()) {
                        onInvalidToken(response.getMessage());
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void goToPaymentWeb(String link) {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Order_Box_Office);
        // The total passed here is the VAT-inclusive amount computed in initViewWithData.
        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.BoxOffice, link, total_), MainActivity.containerId, true);


    }

}
