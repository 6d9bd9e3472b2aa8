/*
 * Runs the confirmation step for buying add-ons or a daily pass for a smartcard. It lists the
 * chosen items, offers a saved card, the wallet or other payment routes, works out VAT, the wallet
 * deduction and the total, and then submits the purchase. The factory methods pack arguments, and
 * onCreate unpacks them into addonItems; daily pass products are copied into that same list. Each
 * option pick or wallet toggle reruns initViewWithData, which recalculates finalTotal. The confirm
 * button sends the purchase request, and a successful response opens a web view with the payment
 * link and that total.
 */
package com.calviza.beIN.ui.main.addons;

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
import com.calviza.beIN.api.BuyDailyPassProduct;
import com.calviza.beIN.api.PurchaseAddonsForSmartcard;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.DailyPassProduct;
import com.calviza.beIN.beans.SubmitPaymentResponse;
import com.calviza.beIN.beans.VatInfo;
import com.calviza.beIN.beans.payment.options.CardInfo;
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
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AddonsPaymentMethodFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys written by the two factory methods and read back in onCreate, so both sides must
     * use the same constants.
     */
    private static String ARG_PayFromWallet = "payFromWallet";
    private static String ARG_PromoCode = "promoCode";
    private static String ARG_NUmber_id = "ARG_NUmber_id";
    private static String ARG_AddonItems = "AddonItems";
    private static String ARG_DailyPass = "daily_pass";
    private static String ARG_DailyPass_parent = "parent";
    private static String ARG_Type = "type";
    private static final String ARG_PaymentOptions = "WalletAvailability";
    private AddOnSelectedAdapter addOnSelectedAdapter;
    private RecyclerView addon_list;
    private PaymentOptionsAdapter mAdapter;
    private ArrayList<PaymentChoice> mPaymentChoices;
    private TextView totalAmountTxt;
    private TextView totalAmountPrice, nextBtn, backBtn;
    private LinearLayout vatContainer, walletContainer;
    private View walletContainerSperater;
    private TextView vatTxt, vatUnit, vatAmount, totalAmountUnit;
    private TextView walletAmount, walletAmountUnit;
    private TextView title;
    private RecyclerView payment_option_list;
    private String mParam1;
    private ArrayList<AddonItem> addonItems;
    private AddonItem parentAddonItem;
    private String promoCode;
    /**
     * Starts from the payFromWallet argument and then follows the wallet checkbox. It decides
     * whether the wallet balance is subtracted and what the add-on request sends.
     */
    private boolean isWalletSelectd = false;
    private AddonType type = AddonType.Addon;
    private PaymentChoice currentSelectedOption;
    private String smartCardId;
    private PurchaseAddonsForSmartcard purchaseAddonsForSmartcard;
    private BuyDailyPassProduct daliyPass;
    private LoadingDialog mAddonlading;
    private PaymentOptions paymentOptions;
    private CheckBox payWithMyWallet;
    /**
     * Taken from the first item's wallet amount. The first item stands for the whole order.
     */
    double walletActualBalance = 0;
    /**
     * Last total computed by initViewWithData, clamped at zero. It is handed to the payment web
     * view on success.
     */
    double finalTotal = 0;

    private void findViews(View view) {
        totalAmountTxt = view.findViewById(R.id.total_amount_txt);
        totalAmountPrice = view.findViewById(R.id.total_amount_price);
        addon_list = view.findViewById(R.id.addon_list);
        payment_option_list = view.findViewById(R.id.payment_option_list);
        vatContainer = view.findViewById(R.id.vat_container);
        vatTxt = view.findViewById(R.id.vat_txt);
        vatUnit = view.findViewById(R.id.vat_unit);
        vatAmount = view.findViewById(R.id.vat_amount);
        totalAmountUnit = view.findViewById(R.id.total_amount_unit);
        backBtn = view.findViewById(R.id.back_btn);
        title = view.findViewById(R.id.title);
        nextBtn = view.findViewById(R.id.next);
        // Confirm starts disabled and is enabled only once an option is chosen or when there are
        // no payment options to choose.
        nextBtn.setText(R.string.confirm);
        nextBtn.setEnabled(false);
        walletContainer = view.findViewById(R.id.wallet_container);
        walletContainerSperater = view.findViewById(R.id.wallet_container_sperater);
        walletAmount = view.findViewById(R.id.wallet_amount);
        walletAmountUnit = view.findViewById(R.id.wallet_unit);
        payWithMyWallet = view.findViewById(R.id.pay_with_my_wallet);
        // The checkbox appears only when the first item carries a positive wallet amount. A null
        // or empty addonItems throws here and is caught, which leaves the checkbox without a click
        // listener.
        try {
            if (addonItems.get(0).getWalletAmount() > 0) {
                payWithMyWallet.setVisibility(View.VISIBLE);
                payWithMyWallet.setChecked(isWalletSelectd);
                payWithMyWallet.setOnClickListener(this);
            } else {
                payWithMyWallet.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    public AddonsPaymentMethodFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for purchasing add-ons.
     *
     * @return A new instance of fragment AddonsPaymentMethodFragment.
     */
    public static AddonsPaymentMethodFragment newInstance(String smartCardId, PaymentOptions paymentOptions, ArrayList<AddonItem> addonItems, String promocode,
                                                          boolean payFromWallet) {
        AddonsPaymentMethodFragment fragment = new AddonsPaymentMethodFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PaymentOptions, paymentOptions);
        args.putParcelableArrayList(ARG_AddonItems, addonItems);
        args.putSerializable(ARG_Type, AddonType.Addon);
        args.putString(ARG_NUmber_id, smartCardId);
        args.putString(ARG_PromoCode, promocode);
        args.putBoolean(ARG_PayFromWallet, payFromWallet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Daily pass variant: it carries no promo code, so promoCode stays null, and it also passes
     * the parent item shown in the summary list.
     */
    public static AddonsPaymentMethodFragment newInstanceWithDailyPass(String smartCardId, PaymentOptions paymentOptions, AddonItem parent
            , ArrayList<DailyPassProduct> dailyPassProducts,
                                                          boolean payFromWallet) {
        AddonsPaymentMethodFragment fragment = new AddonsPaymentMethodFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PaymentOptions, paymentOptions);
        args.putParcelableArrayList(ARG_DailyPass, dailyPassProducts);
        args.putParcelable(ARG_DailyPass_parent, parent);
        args.putSerializable(ARG_Type, AddonType.DailyPass);
        args.putString(ARG_NUmber_id, smartCardId);
        args.putBoolean(ARG_PayFromWallet, payFromWallet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isWalletSelectd = getArguments().getBoolean(ARG_PayFromWallet);
            paymentOptions = getArguments().getParcelable(ARG_PaymentOptions);
            smartCardId = getArguments().getString(ARG_NUmber_id);
            promoCode = getArguments().getString(ARG_PromoCode);
            type = (AddonType) getArguments().getSerializable(ARG_Type);
            if (type == AddonType.Addon) {
                addonItems = getArguments().getParcelableArrayList(ARG_AddonItems);
            } else {
                ArrayList<DailyPassProduct> dailyPassProducts = getArguments().getParcelableArrayList(ARG_DailyPass);
                if (dailyPassProducts != null) {
                    // This copy compiles only because DailyPassProduct is an AddonItem, so the
                    // later price, ID and wallet code treats both purchase types alike.
                    addonItems = new ArrayList<>(dailyPassProducts);
                    parentAddonItem =
                            getArguments().getParcelable(ARG_DailyPass_parent);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_method_addone, container, false);
        findViews(rootView);
        // initViewWithData calls initAddons itself, so the summary adapter is built twice during
        // view creation.
        initViewWithData();
        initAddons();
        if (type == AddonType.Addon) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.addon_Order_Confirmation);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Daily_Pass_Process_Confirmation);
        }
        // Without options, currentSelectedOption stays null, so the request later sends an empty
        // option type and token.
        if(paymentOptions!=null && paymentOptions.hasOptions()) {
            payment_option_list.setVisibility(View.VISIBLE);
            initOptions();
        }else{
            payment_option_list.setVisibility(View.GONE);
            nextBtn.setEnabled(true);
        }

        return rootView;
    }

    private void initAddons() {
        addOnSelectedAdapter = new AddOnSelectedAdapter();
        if (type == AddonType.Addon) {
            addOnSelectedAdapter.setAddonItem(addonItems);
        } else {
            // A daily pass shows only its parent item in the summary, while prices and IDs still
            // come from the individual products in addonItems.
            ArrayList<AddonItem> appAddonItem = new ArrayList<>();
            appAddonItem.add(parentAddonItem);
            addOnSelectedAdapter.setAddonItem(appAddonItem);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        addon_list.setLayoutManager(linearLayoutManager);
        addon_list.setAdapter(addOnSelectedAdapter);
    }

    /**
     * Builds the choices in a fixed order: saved card, then wallet (only if available), then
     * other. Positions reported by the adapter index this list.
     */
    private void initOptions(){
        mAdapter = new PaymentOptionsAdapter(isLandscapeTablet());
        mPaymentChoices = new ArrayList<>();
        CardInfo cardInfo = paymentOptions.getCardInfo();
        if(cardInfo != null) {
            mPaymentChoices.add(new PaymentChoice(cardInfo));

            WalletInfo walletInfo = paymentOptions.getWalletInfo();
            if (walletInfo != null && walletInfo.isWalletAvailable()) {
                String walletTitle = getString(R.string.Wallet_Balance_txt);
                mPaymentChoices.add(new PaymentChoice(walletTitle, walletInfo));
            }
            mPaymentChoices.add(new PaymentChoice(getString(R.string.other_payment_options)));
            mAdapter.setOptions(mPaymentChoices);
            mAdapter.setOnItemSelectListener(this::makeOptionSelected);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            payment_option_list.setLayoutManager(linearLayoutManager);
            payment_option_list.setAdapter(mAdapter);
        }else{
            mPaymentChoices.add(new PaymentChoice(getString(R.string.other_payment_options)));
            makeOptionSelected(0);
        }

    }
    /**
     * Records the chosen option, enables confirm and recomputes the totals, because VAT depends on
     * the option type.
     */
    private void makeOptionSelected(int position) {
        currentSelectedOption = mPaymentChoices.get(position);
        nextBtn.setEnabled(true);
        initViewWithData();
    }

    /**
     * Recomputes every figure on screen. The VAT display resets to zero, item prices are summed,
     * VAT is added when it applies, and the wallet balance is subtracted when selected. Example:
     * prices 30 and 20 give 50; VAT 5 adds 2.5; wallet 10 selected gives 42.5, shown as "42.50".
     */
    private void initViewWithData() {
        try {
            if (addonItems != null && !addonItems.isEmpty()) {
                walletActualBalance = addonItems.get(0).getWalletAmount();
            }
            // The unit gets a minus sign because the wallet figure is shown as a deduction.
            walletAmountUnit.setText("-" + getString(R.string.currency_d));
            walletAmount.setText(formatValue2(walletActualBalance));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // VAT shows as zero until the check below finds that it applies.
        VatInfo vatInfo = LocalStorageManager.getInstance().getVatInfo();
        double vatAmountValue = 0;
        String formattedVatAmount = formatValue2(vatAmountValue);
        vatAmount.setText(formattedVatAmount);

        String formattedVatPercentage = "0.0%";
        vatTxt.setText(getString(R.string.vat_s_percentage, formattedVatPercentage));

        // Rebuilds the summary list on every recompute.
        initAddons();
        double addOnsAmount = 0;
        for(int i=0;i<addonItems.size();i++){
            // A price that does not parse counts as zero instead of stopping the sum.
            addOnsAmount+= getPriceValue(addonItems.get(i).getPrice());
        }

        if (vatInfo != null) {
            vatContainer.setVisibility(View.VISIBLE);
            WalletInfo walletInfo = paymentOptions.getWalletInfo();
            // VAT applies to card / other payments, or when no wallet is available
            if((currentSelectedOption != null && (currentSelectedOption.getType() == PaymentChoice.Option_Other || currentSelectedOption.getType() == PaymentChoice.Option_Card))|| walletInfo == null||!walletInfo.isWalletAvailable() ){
                // With the wallet option chosen, or no option chosen yet while a wallet is
                // available, this branch is skipped and VAT stays zero.
                try {
                    // VAT is a percentage of the summed prices: 5 on 50 gives 2.5.
                    vatAmountValue = (vatInfo.getVATAmount()*addOnsAmount)/100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                formattedVatAmount = formatValue2(vatAmountValue);
                vatAmount.setText(formattedVatAmount);
                formattedVatPercentage = vatInfo.getVATAmount() + "%";
                vatTxt.setText(getString(R.string.vat_s_percentage, formattedVatPercentage));
            }

        } else {
            vatContainer.setVisibility(View.GONE);
        }

        double walletDeduction;
        if (isWalletSelectd) {
            walletContainer.setVisibility(View.VISIBLE);
            walletContainerSperater.setVisibility(View.VISIBLE);
            // The full wallet balance is subtracted. The clamp below keeps a balance larger than
            // the order from producing a negative total.
            walletDeduction = walletActualBalance;
        } else {
            walletContainer.setVisibility(View.GONE);
            walletContainerSperater.setVisibility(View.GONE);
            walletDeduction = 0;
        }
        finalTotal = addOnsAmount+ vatAmountValue- walletDeduction;
        if (finalTotal < 0) {
            finalTotal = 0;
        }
        // With a wallet deduction the number is always shown, even 0, and the unit's visibility is
        // left as it was. Otherwise a zero total shows the free label and hides the unit.
        if (walletDeduction > 0) {
            totalAmountPrice.setText(formatValue2(finalTotal));
        } else {
            totalAmountPrice.setText(formatValue(finalTotal));
            if (finalTotal > 0) {
                totalAmountUnit.setVisibility(View.VISIBLE);

            } else {
                totalAmountUnit.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Non-positive values become the free label; positive ones use the numeric format.
     */
    private String formatValue(Double value) {
        if (value > 0) {
            return formatValue2(value);
        } else {
            return getString(R.string.free);
        }
    }

    /**
     * English symbols keep a dot decimal in every locale, and the pattern has no grouping. Whole
     * amounts lose ".00": 12.0 gives "12", 12.5 gives "12.50", 1234.5 gives "1234.50".
     */
    private String formatValue2(Double value) {
        String currentPrice = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format((value));
        if (currentPrice.contains(".00")) {
            currentPrice = currentPrice.replace(".00", "");
        }
        return currentPrice;
    }

    /**
     * Returns 0 for unparseable or null input (both throw NumberFormatException), so bad prices
     * add nothing.
     */
    private double getPriceValue(String priceLbl) {
        double currentPrice = 0;
        try {
            currentPrice = Double.parseDouble(priceLbl);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return currentPrice;
    }

    @Override
    public void onClick(View view) {
        // Confirm submits. The wallet checkbox updates the flag and recomputes the total. Back and
        // the title both go back.
        if (view == nextBtn) {
            submitPayment();
        } else if (view == payWithMyWallet) {
            isWalletSelectd = payWithMyWallet.isChecked();
            initViewWithData();
        } else if (view == backBtn || view == title) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Safe to call before any dialog was shown.
     */
    private void stopAddonLoading() {
        if (mAddonlading != null) {
            mAddonlading.dismiss();
        }
    }

    private void startAddonLoading() {
        mAddonlading = LoadingDialog.newInstance();
        mAddonlading.show(getFragmentManager(), "loa");

    }

    @Override
    public void onDestroy() {
        // Cancels the add-on and daily pass purchase requests held in fields before the fragment
        // goes away.
        cancelTask(purchaseAddonsForSmartcard);
        cancelTask(daliyPass);
        super.onDestroy();
    }


    /**
     * Checks connectivity first, so no loading dialog or request starts while offline.
     */
    private void submitPayment() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            makeAddonPayment();
        } else {
            noInternetConnection();
        }
    }

    private enum AddonType {
        Addon, DailyPass
    }

    /**
     * Builds a bracketed, comma-separated list of product IDs, for example 11 and 12 become
     * "[11,12]"; an empty list gives "[]".
     */
    public String getAllSelctedIds() {
        StringBuilder stringBuilder = new StringBuilder("[");

        for (int i = 0; i < addonItems.size(); i++) {
            stringBuilder.append(addonItems.get(i).getProductID());
            if (i < addonItems.size() - 1) {
                stringBuilder.append(",");
            }
        }

        stringBuilder.append("]");

        return stringBuilder.toString();
    }


    /**
     * Joins every item's entity type with no separator.
     */
    public String getEntityTypeId() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < addonItems.size(); i++) {
            stringBuilder.append(addonItems.get(i).getEntityType());
        }


        return stringBuilder.toString();
    }

    /**
     * Shows the loader, derives the option code and token from the selection, then builds the
     * request for the current purchase type. Both response paths dismiss the loader and hand
     * non-null responses to makePaymentResponse.
     */
    private void makeAddonPayment() {

        startAddonLoading();

        String optionType = "";
        String tokenId = "";
        if (currentSelectedOption != null) {
            // This local type hides the AddonType field only inside this block; the check further
            // down reads the field again.
            int type = currentSelectedOption.getType();
            optionType = type + "";
            // Other and wallet options send token "0"; a card sends its card ID.
            if (type == PaymentChoice.Option_Other || type == PaymentChoice.Option_Wallet) {
                tokenId = "0";
            } else {
                tokenId = currentSelectedOption.getCardInfo().getCardID();
            }
        }else {
            tokenId = "";
            optionType = "";
        }

        String productIds = getAllSelctedIds();
        if (type == AddonType.Addon) {
            purchaseAddonsForSmartcard =
                    new PurchaseAddonsForSmartcard(smartCardId, productIds, optionType, tokenId, promoCode, isWalletSelectd);
            purchaseAddonsForSmartcard.setOnResponseListener(response -> {
                try {
                    stopAddonLoading();
                    if (response != null) {
                        makePaymentResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            String entityTypeId = getEntityTypeId();
            // The daily pass request reads the checkbox directly and sends "1" or "0" instead of
            // the boolean flag.
            String withWallet = payWithMyWallet.isChecked() ? "1" : "0";
            daliyPass =
                    new BuyDailyPassProduct(smartCardId, productIds,
                            entityTypeId, optionType, tokenId, withWallet);
            daliyPass.setOnResponseListener(response -> {
                try {
                    stopAddonLoading();
                    if (response != null) {
                        makePaymentResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Success opens the payment link. An invalid token goes to the base token handling, and any
     * other failure shows the server message.
     */
    private void makePaymentResponse(BaseResponse<SubmitPaymentResponse> response) {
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

    /**
     * Logs the payment step for the purchase type, then swaps in the web view with the link and
     * the last computed finalTotal, adding it to the back stack.
     */
    private void goToPaymentWeb(String payment_link) {
        if (type == AddonType.Addon) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.addon_Payment_Solution);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Daily_Pass__Payment_Solution);
        }
        switchContent(WebViewFragment.newInstance(WebViewFragment.Screen.AddOns2, payment_link, finalTotal),
                MainActivity.containerId, true);
    }


}
