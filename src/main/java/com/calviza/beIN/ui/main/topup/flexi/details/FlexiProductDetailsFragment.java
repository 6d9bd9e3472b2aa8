/*
 * Shows the order summary for one flexi product on a smart card and takes the user from choosing
 * an amount to the payment method screen. onCreateView fills in the product name and requests the
 * product info, whose response fills the price, paid and due totals and sets amountToPay to the
 * minimum payment. The edit button opens FlexiAmountEditDialog, whose callback overwrites
 * amountToPay. The next button checks connectivity and the limits again, then fetches payment
 * options for that amount and switches to PaymentMethodWithFlexiFragment. productInfo and
 * amountToPay are the shared state, and the edit and next buttons do nothing until productInfo has
 * arrived.
 */
package com.calviza.beIN.ui.main.topup.flexi.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.FlexiPayApi;
import com.calviza.beIN.api.FlexiProductInfoAPI;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.FlexiProduct;
import com.calviza.beIN.beans.FlexiProductInfo;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.topup.TopUpTabs;
import com.calviza.beIN.ui.main.topup.TopUpsFragment;
import com.calviza.beIN.ui.main.topup.flexi.FlexiProductsFragment;
import com.calviza.beIN.ui.subscribe.OnBtnsClinkListener;
import com.calviza.beIN.ui.subscribe.payments.WebViewFragment;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

public class FlexiProductDetailsFragment extends BaseFragment implements View.OnClickListener {
    private TextView nextBtn;
    private TextView selectedProduct;
    private LinearLayout container;
    private LoadingViewHolder loadingViewHolder;
    private TextView backBtn;
    private static final String ARG_NUmber = "smart_card_number";
    private static final String ARG_NUmber_id = "smart_card_number_id";
    private static final String ARG_FlexiProduct = "flexiProduct";
    private TextView amount;
    /**
     * The card number is used only for the tab header and the tab fragments. It stays "" when no
     * arguments were given, while NUmberID stays null.
     */
    private String NUmber = "";
    private String NUmberID;
    private OnBtnsClinkListener onBtnsClinkListener;
    private FlexiProduct currentSelectedFlexiProduct;
    private LinearLayout root;
    private TextView productToalPriceUnit;
    private TextView productToalPricePrice;
    private TextView totalAmountPaidUnit;
    private TextView totalAmountPaidPrice;
    private TextView totalAmountDueUnit;
    private TextView totalAmountDuePrice;
    private ImageView amountEditBtn;
    private FlexiProductInfoAPI flexiProductInfoApi;
    private FlexiPayApi flexiPayApi;
    private FlexiProductInfo productInfo;
    private TextView title;
    private TextView next;
    /**
     * Whole dollars to pay: 0 until the product info arrives, then the minimum payment, then
     * whatever the edit dialog accepted.
     */
    private int amountToPay;

    public FlexiProductDetailsFragment() {

    }

  public static FlexiProductDetailsFragment newInstance(String number, String smartCardId, FlexiProduct currentSelectedFlexiProduct) {
        FlexiProductDetailsFragment fragment = new FlexiProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmber, number);
        args.putString(ARG_NUmber_id, smartCardId);
        args.putParcelable(ARG_FlexiProduct,currentSelectedFlexiProduct);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            NUmber = getArguments().getString(ARG_NUmber);
            NUmberID = getArguments().getString(ARG_NUmber_id);
            currentSelectedFlexiProduct = getArguments().getParcelable(ARG_FlexiProduct);
        }
    }

    /**
     * Kept so onResume can hand the inflated layout to initTabs.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.fragment_flexi_product_detials, container, false);
        initView(view);
        // Needs the product from the arguments, so the fragment must be created through
        // newInstance. A null display name shows as the text "null" because of the string
        // concatenation.
        selectedProduct.setText(currentSelectedFlexiProduct.getDisplayName() + "");
        getProductInfo();
        return view;
    }

    private void initView(View view) {
        backBtn = view.findViewById(R.id.back_btn);
        nextBtn = view.findViewById(R.id.next);
        loadingViewHolder = new LoadingViewHolder(view);
        nextBtn.setEnabled(true);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        root=view.findViewById(R.id.root);
        selectedProduct = view.findViewById(R.id.selected_product);
        container = view.findViewById(R.id.container);
        productToalPriceUnit=view.findViewById(R.id.product_toal_price_unit);
        productToalPricePrice=view.findViewById(R.id.product_toal_price_price);
        totalAmountPaidUnit=view.findViewById(R.id.total_amount_paid_unit);
        totalAmountPaidPrice=view.findViewById(R.id.total_amount_paid_price);
        totalAmountDueUnit=view.findViewById(R.id.total_amount_due_unit);
        totalAmountDuePrice=view.findViewById(R.id.total_amount_due_price);
        amountEditBtn=view.findViewById(R.id.amount_edit_btn);
        title=view.findViewById(R.id.textView);
        title.setOnClickListener(this);
        amount=view.findViewById(R.id.amount_);
        amountEditBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initTabs(view);
    }

    /**
     * Runs on every resume and builds a fresh TopUpTabs over the same view. The tabs are hidden
     * and the header shows the order summary title. The callbacks switch to the top-up or flexi
     * list fragments with the same card number and id.
     */
    private void initTabs(View view) {
        TopUpTabs topUpTabs = new TopUpTabs(view, NUmber, NUmberID, isLandscapeTablet());
        topUpTabs.setCurrentTab(TopUpTabs.Tabs.FlexiTab);
        topUpTabs.showTitle(getString(R.string.order_summary));
        topUpTabs.hidTabs();
        topUpTabs.setOnTabsClickedListener(new TopUpTabs.OnTabsClickedListener() {
            @Override
            public void onTopUpTab() {
                switchContent(TopUpsFragment.newInstance(NUmber, NUmberID), MainActivity.containerId, true);

            }

            @Override
            public void onFlexiTab() {
                switchContent(FlexiProductsFragment.newInstance(NUmber, NUmberID), MainActivity.containerId, true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == nextBtn) {
            checkPayment();
        } else if (view == amountEditBtn) {
            showCustomAmount();
        }else if(view ==title){
            // The title works as a back button only on landscape tablets; elsewhere tapping it
            // does nothing.
            if(isLandscapeTablet()){
                getActivity().onBackPressed();
            }

        }else if(view ==backBtn){
            getActivity().onBackPressed();

        }
    }

    /**
     * Does nothing until productInfo exists, because the dialog has no limits to check without it.
     */
    private void showCustomAmount() {
        if (productInfo == null) {
            return;
        }
        FlexiAmountEditDialog.OnBtnClickListener onBtnClickListener=new FlexiAmountEditDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked(String amountTxt) {
                // The label gets the accepted text with a dollar sign. The dialog only passes a
                // parsed int, so this parse succeeds and amountToPay matches the label.
                amount.setText("$" + amountTxt);
                try {
                    amountToPay=Integer.parseInt(amountTxt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        };
        // productInfo is set in handleFlexiProductInfoResponse, and the dialog checks the same
        // limits as checkPayment.
        FlexiAmountEditDialog dialog=FlexiAmountEditDialog.newInstance(productInfo,onBtnClickListener);
        dialog.show(getParentFragmentManager(),"sdf");
    }
    private LoadingDialog loadingDialog;

    /**
     * Only the most recent loading dialog is remembered, and stopLoadingDialog dismisses that one.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getParentFragmentManager(), "loading");
    }

    private void stopLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * The limits are inclusive. With minimum 10, maximum 50 and amountToPay 60, the amont_error
     * string is formatted with "$10" and "$50" and shown as a warning. With amountToPay 20, the
     * code goes on to fetch payment options for that amount.
     */
    private void checkPayment() {
        if (productInfo == null) {
            return;
        }
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            int maxAmount=productInfo.getProductAmountValue();
            int minAmount=productInfo.getMinimumPaymentAmountValue();
            if(amountToPay<minAmount||amountToPay>maxAmount){
                String msg=getString(R.string.amont_error,"$"+minAmount,"$"+maxAmount);
                showWarningMessage(msg);
            }else{
                getPaymentOptions();
            }
        } else {
            noInternetConnection();
        }
    }

    /**
     * The blocking loading dialog is dismissed first in the callback, so it closes on every
     * response. A null response is otherwise ignored, and exceptions thrown while handling a
     * response are caught and printed.
     */
    private void getPaymentOptions() {
        startLoadingDialog();
        new GetPaymentOptions.Builder(NUmberID)
                .setAmount(String.valueOf(amountToPay))
                .setOnResponseListener(response -> {
                    try {
                        stopLoadingDialog();
                        if (response != null) {
                            handlePaymentOptions(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A success with no data does nothing. An invalid token goes to onInvalidToken, and any other
     * failure shows the server message as a warning.
     */
    private void handlePaymentOptions(BaseResponse<PaymentOptions> response) {
        if (response.isSuccess()) {
            PaymentOptions paymentOptions = response.getData();
            if (paymentOptions != null)
            goToPaymentMethod(paymentOptions);
        } else if (response.isInvalidToken())
            onInvalidToken(response.getMessage());
        else showWarningMessage(response.getMessage());
    }

    /**
     * The payment method screen receives the card id, the product and the checked amount, together
     * with the options just fetched.
     */
    private void goToPaymentMethod(PaymentOptions paymentOptions) {
        switchContent(PaymentMethodWithFlexiFragment.newInstance(NUmberID, currentSelectedFlexiProduct,amountToPay,paymentOptions),MainActivity.containerId, true);
    }

    /**
     * Sends the card id, product id, amount and chosen payment id to FlexiPayApi. After closing
     * the loading dialog, the callback routes the response to makePaymentResponse.
     */
    private void makePayment(int selectedPaymentId) {
        startLoadingDialog();
        flexiPayApi=new FlexiPayApi(NUmberID,currentSelectedFlexiProduct.getProductID(),amountToPay,selectedPaymentId);
        flexiPayApi.setOnResponseListener(response -> {
                    try {
                        stopLoadingDialog();
                        if (response != null) {
                            makePaymentResponse(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

    }
    /**
     * On success the payment link from the response data opens in the top-up web view; failures
     * are handled the same way as for payment options.
     */
    private void makePaymentResponse(BaseResponse<SubmitPaymentResponse> response) {
        if (response.isSuccess())
            goToPaymentWeb(response.getData().getPayment_link());
        else if (response.isInvalidToken())
            onInvalidToken(response.getMessage());
        else showWarningMessage(response.getMessage());
    }

    public OnBtnsClinkListener getOnBtnsClinkListener() {
        return onBtnsClinkListener;
    }

    public void setOnBtnsClinkListener(OnBtnsClinkListener onBtnsClinkListener) {
        this.onBtnsClinkListener = onBtnsClinkListener;
    }

    /**
     * Both requests this fragment may create are handed to cancelTask before the fragment is torn
     * down.
     */
    @Override
    public void onDestroy() {
        cancelTask(flexiProductInfoApi);
        cancelTask(flexiPayApi);
        super.onDestroy();
    }

    /**
     * Without a connection no request is made, so productInfo stays null and the totals stay
     * empty. Otherwise the inline loading view replaces the content container until the callback
     * calls stopLoading, which runs before the response is handled.
     */
    private void getProductInfo() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            String productID=currentSelectedFlexiProduct.getProductID();
            flexiProductInfoApi = new FlexiProductInfoAPI(NUmberID,productID);
            flexiProductInfoApi.setOnResponseListener(new ResponseListener<FlexiProductInfo>() {
                @Override
                public void onResponse(BaseResponse<FlexiProductInfo> response) {
                    try {
                        stopLoading();
                        if (response != null) {
                            handleFlexiProductInfoResponse(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            noInternetConnection();
        }
    }
    /**
     * productInfo is replaced by the response data even when that data is null, which leaves the
     * edit and next buttons inactive. The totals show the values of getProductAmount,
     * getRemainingAmount and getPaidAmount turned into text. amountToPay takes the integer
     * minimum, and the amount label shows its text form with a dollar sign.
     */
    private  void handleFlexiProductInfoResponse( BaseResponse<FlexiProductInfo> response){
        if (response.isSuccess()) {

            productInfo=response.getData();
            if(productInfo!=null) {
                String total = "" + productInfo.getProductAmount();
                productToalPricePrice.setText(total);
                total = "" + productInfo.getRemainingAmount();
                totalAmountDuePrice.setText(total);
                total = "" + productInfo.getPaidAmount();
                totalAmountPaidPrice.setText(total);
                amountToPay = productInfo.getMinimumPaymentAmountValue();
                amount.setText("$"+productInfo.getMinimumPaymentAmount());
            }

        } else if (response.isInvalidToken())
            onInvalidToken(response.getMessage());
        else showWarningMessage(response.getMessage());
    }
    /**
     * Logs the top-up payment event before switching to the web view that loads paymentLink.
     */
    private void goToPaymentWeb(String paymentLink) {
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Solution_Top_Up);
        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.TopUp,paymentLink),MainActivity.containerId, true);
    }

    /**
     * startLoading and stopLoading swap the loading view and the content container, so the content
     * is hidden while loading.
     */
    private void startLoading() {
        loadingViewHolder.showLoadingView();
        container.setVisibility(View.GONE);
    }

    private void stopLoading() {
        loadingViewHolder.hideLoadingView();
        container.setVisibility(View.VISIBLE);
    }
}
