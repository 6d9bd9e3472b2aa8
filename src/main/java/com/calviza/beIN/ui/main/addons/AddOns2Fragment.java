/*
 * Shows the add-ons offered for one smart card and lets the user pick them before moving on to a
 * daily-pass screen or a payment-method screen. onCreate copies the number and id from the
 * arguments into fields. onCreateView finds the views, builds the adapter and requests the add-on
 * list. The response fills the adapter and reveals the list container and the promo-code area, and
 * it also shows the wallet checkbox when the first item has a positive wallet amount. The
 * adapter's selection callbacks store currentAddonItem and enable the next button, and tapping
 * next checks connectivity and then branches on isDailyPassProduct.
 */
package com.calviza.beIN.ui.main.addons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetAvailableAddonsForSmartCard;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.api.PurchaseAddonsForSmartcard;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.daily.DailyPassFragment;
import com.calviza.beIN.ui.promo.PromoCodeFragment;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class AddOns2Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate. Both must use these same constants or the
     * values read back are null.
     */
    private static final String ARG_NUmber = "smart_card_number";
    private static final String ARG_NUmber_id = "smart_card_number_id";

    ArrayList<AddonItem> addonItems = new ArrayList<>();

    private LinearLayout add_ons_container;
    private FrameLayout promo_code_holder;
    private CheckBox payWithMyWallet;
    private RecyclerView addonsRecyclerView;
    private TextView title;
    private TextView backBtn;
    private TextView next;
    private GetAvailableAddonsForSmartCard addOnLookup;
    private PurchaseAddonsForSmartcard purchaseAddonsForSmartcard;
    private LoadingDialog loadingDialog;

    private LinearLayout root;
    private LoadingViewHolder loadingViewHolder;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays "" until onCreate reads the arguments, and is passed only to DailyPassFragment.
     */
    private String NUmber = "";
    private String smartCardId;
    private AddOns2Adapter addOns2Adapter;
    /**
     * Set by the adapter's selection callbacks. It is non-null exactly while the next button is
     * enabled, which lets purchaseAddon use it without a null check.
     */
    private AddonItem currentAddonItem;
    private OnAddOn2SelectListener onAddOnSelectedListener;

    private void findViews(View view) {
        // The promo-code child fragment, when present, gets the add-on type and smartCardId.
        // findViews therefore has to run after onCreate has read the arguments.
        PromoCodeFragment promoCodeFragment = (PromoCodeFragment) getChildFragmentManager().findFragmentById(R.id.promo_code);
        if (promoCodeFragment != null) {
            promoCodeFragment.setPromoCodeType(PromoCodeFragment.PromoCodeType.Add_Ons);
            promoCodeFragment.setSmartCardId(smartCardId);
        }
        add_ons_container = view.findViewById(R.id.add_ons_container);
        promo_code_holder = view.findViewById(R.id.promo_code_holder);
        // The promo area, the wallet checkbox and the next button all start hidden or disabled.
        // The lookup response and the selection callbacks reveal them later.
        promo_code_holder.setVisibility(View.GONE);

        payWithMyWallet = view.findViewById(R.id.pay_with_my_wallet);
        payWithMyWallet.setVisibility(View.GONE);

        addonsRecyclerView = view.findViewById(R.id.add_ons_list);
        title = view.findViewById(R.id.textView);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);

        next.setEnabled(false);

        backBtn.setOnClickListener(this);
        title.setOnClickListener(this);
        next.setOnClickListener(this);

        root = view.findViewById(R.id.root);
        // Wraps root for the full-screen loading state, which is used while the adapter is empty.
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    public AddOns2Fragment() {
        // Required empty public constructor
    }

    /**
     * number is stored as the smart card number and smartCardId as the smart card id. Without
     * arguments the number stays "" and the id stays null.
     */
    public static AddOns2Fragment newInstance(String number, String smartCardId) {
        AddOns2Fragment fragment = new AddOns2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmber, number);
        args.putString(ARG_NUmber_id, smartCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            NUmber = getArguments().getString(ARG_NUmber);
            smartCardId = getArguments().getString(ARG_NUmber_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_ons, container, false);

        // The order matters here. findViews must assign the views before the refresh listener and
        // initAddOnsList use them, and initAddOnsList must create addOns2Adapter before getAddOns,
        // because startListLoading reads its item count.
        findViews(rootView);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Add_Ons_Add_Ons);

        // A pull-to-refresh repeats the same lookup for the same smartCardId.
        swipeRefreshLayout.setOnRefreshListener(() -> getAddOns());
        initAddOnsList();
        getAddOns();
        return rootView;
    }

    @Override
    public void onDestroy() {
        cancelTask(addOnLookup);
        cancelTask(purchaseAddonsForSmartcard);
        super.onDestroy();
    }

    private void getAddOns() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            // The loading style is chosen from the adapter's content before the request starts.
            startListLoading();
            addOnLookup = new GetAvailableAddonsForSmartCard(smartCardId);
            addOnLookup.setOnResponseListener(response -> {
                // Loading stops and the promo area appears for every response, including a null
                // one. Only a non-null response is handled, and any exception it throws is only
                // printed.
                stopListLoading();
                promo_code_holder.setVisibility(View.VISIBLE);
                try {
                    if (response != null)
                        handleGetAvailableAddonsForSmartCard(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            noInternetConnection();
        }
    }

    private void handleGetAvailableAddonsForSmartCard(BaseResponse<ArrayList<AddonItem>> response) {
        // On success with a non-empty list, the items go to the adapter. Only the first item's
        // wallet amount decides the checkbox: 0 keeps it hidden, while 5 shows it. A null or empty
        // list hides the container. On failure, an invalid-token response goes to onInvalidToken
        // and any other failure is shown as a warning.
        if (response.isSuccess()) {
            ArrayList<AddonItem> addons = response.getData();
            if (addons != null && !addons.isEmpty()) {
                addOns2Adapter.setAddonItems(addons);
                if (addons.get(0).getWalletAmount() > 0) {
                    payWithMyWallet.setVisibility(View.VISIBLE);
                }
                add_ons_container.setVisibility(View.VISIBLE);
            } else {
                add_ons_container.setVisibility(View.GONE);
                try {
                    getString(R.string.add_ons);
                    getString(R.string.no_addones);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response.isInvalidToken())
                onInvalidToken(response.getMessage());
            else
                showWarningMessage(response.getMessage());
        }
    }

    /**
     * This count decides the loading style. With 0 items the full loading view is used, and with
     * any items the swipe spinner is used instead.
     */
    private boolean isAdaptersContainData() {
        return addOns2Adapter.getItemCount() > 0;
    }

    private void stopListLoading() {
        if (isAdaptersContainData())
            stopRefreshing();
        else
            loadingViewHolder.hideLoadingView();
    }

    private void startListLoading() {
        if (isAdaptersContainData())
            startRefreshing();
        else
            loadingViewHolder.showLoadingView();
    }

    /**
     * The 100 ms post runs the change later on the layout's queue. startRefreshing uses the same
     * delay, so a start followed by a stop still runs in that order.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    private void initAddOnsList() {

        // The list is a single column by default and a three-column grid on a landscape tablet.
        // The same flag is passed to the adapter.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet())
            layoutManager = new GridLayoutManager(getActivity(), 3);
        addonsRecyclerView.setLayoutManager(layoutManager);
        addOns2Adapter = new AddOns2Adapter(addonItems, getChildFragmentManager(), isLandscapeTablet());
        addonsRecyclerView.setAdapter(addOns2Adapter);
        addOns2Adapter.setOnAddOn2SelectListener(new OnAddOn2SelectListener() {
            // These callbacks keep currentAddonItem and the next button in step. A selection
            // stores the item and enables the button, and onNoSelection clears the item and
            // disables it.
            @Override
            public void onAddOnSelected(AddonItem addonItem) {
                currentAddonItem = addonItem;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentAddonItem = null;
                changeNextBtnBg();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The back button and the title both navigate back through the hosting activity.
        if (v == backBtn || v == title) {
            getActivity().onBackPressed();
        } else if (v == next) {
            purchaseAddon();
        }
    }

    /**
     * loadingDialog keeps only the last dialog shown, and stopLoading dismisses that one if it
     * exists.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void getPaymentOptions() {
        startLoading();
        // The ids are every item the adapter reports as selected, not just currentAddonItem. They
        // are sent together with the wallet checkbox state.
        String addoneIds = addOns2Adapter.getAllSelctedIds();
        new GetPaymentOptions.Builder(smartCardId)
                .setPackageIds(addoneIds, payWithMyWallet.isChecked())
                .setOnResponseListener(response -> {
                    try {
                        // The dialog is dismissed before the response is inspected, so it closes
                        // even for a null response.
                        stopLoading();
                        if (response != null)
                            handlePaymentOptions(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    private void handlePaymentOptions(BaseResponse<PaymentOptions> response) {
        // Only a success carrying non-null PaymentOptions moves on. The screen receives
        // smartCardId, the options, all selected items, an empty string and the wallet flag. A
        // success with null data does nothing, while failures split between onInvalidToken and a
        // warning, as in the add-on lookup.
        if (response.isSuccess()) {
            PaymentOptions paymentOptions = response.getData();
            if (paymentOptions != null) {
                ArrayList<AddonItem> addonItems = addOns2Adapter.getAllSelctedItems();
                switchContent(AddonsPaymentMethodFragment.newInstance(smartCardId, paymentOptions, addonItems, "", payWithMyWallet.isChecked()), MainActivity.containerId, true);
            }
        } else {
            if (response.isInvalidToken())
                onInvalidToken(response.getMessage());
            else
                showWarningMessage(response.getMessage());
        }
    }

    private void purchaseAddon() {
        // The network is checked here because this is the entry point for both next-step paths.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            // A daily-pass product goes straight to DailyPassFragment with the card number, id,
            // single current item and wallet flag. Any other product first requests payment
            // options for all selected ids.
            if (currentAddonItem.isDailyPassProduct()) {
                switchContent(DailyPassFragment.newInstance(NUmber, smartCardId, currentAddonItem, payWithMyWallet.isChecked()), MainActivity.containerId, true);
            } else {
                getPaymentOptions();
            }
        } else {
            noInternetConnection();
        }
    }

    private void changeNextBtnBg() {
        // The button is enabled exactly when an item is selected, so next cannot reach
        // purchaseAddon with a null currentAddonItem.
        if (currentAddonItem == null) {
            next.setEnabled(false);
        } else
            next.setEnabled(true);
    }

    public OnAddOn2SelectListener getOnAddOnSelectedListener() {
        return onAddOnSelectedListener;
    }

    public void setOnAddOnSelectedListener(OnAddOn2SelectListener onAddOnSelectedListener) {
        this.onAddOnSelectedListener = onAddOnSelectedListener;
    }
}
