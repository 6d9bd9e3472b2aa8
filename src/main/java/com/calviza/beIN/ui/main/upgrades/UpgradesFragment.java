/*
 * Loads the upgrade products for one smart card, shows them in two lists, and lets the user pick
 * one before opening the payment-plan screen. newInstance stores the card number, card id and
 * current package name as arguments, and onCreate reads them back. onCreateView wires the views,
 * builds both lists, then requests products through GetRenewalProductsForSmartcard. The response
 * is split by entity type into events and packages. A pick in either list sets
 * currentRenewalPackageItem, which enables the next button, and goToNext hands that product to
 * PaymentPlanWithCardFragment.
 */
package com.calviza.beIN.ui.main.upgrades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetRenewalProductsForSmartcard;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.plan.PaymentPlanWithCardFragment;
import com.calviza.beIN.ui.main.plan.ScreenWithCard;
import com.calviza.beIN.ui.promo.PromoCodeFragment;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class UpgradesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys: newInstance writes with these and onCreate reads with the same keys, so each
     * pair must stay identical.
     */
    private final static String ARG_NUmber = "smart_card_number";
    private final static String ARG_SmartCardId = "smart_card_number_id";
    private final static String ARG_CurntPackage = "curntPackage";
    private TextView next;

    //UI elements.
    private View root;
    private TextView backBtn;
    private TextView title;
    private TextView curntPackage;
    private LinearLayout topTitles;
    private RecyclerView productsRecyclerView;
    private RecyclerView eventListRecyclerView;


    private LinearLayout eventContainer;

    private UpgradesAdapter packagesAdapter;
    private UpgradesAdapter eventsListAdapter;
    private LoadingViewHolder loadingViewHolder;
    private SwipeRefreshLayout swipeRefreshLayout;

    private UpgradeProductSelectListener onAddOnSelectedListener;
    private GetRenewalProductsForSmartcard productsApi;

    /**
     * The packages adapter is built on this list in initList, while loaded data reaches it later
     * through setPackageItems with packagesList.
     */
    ArrayList<Product> packageItems = new ArrayList<>();
    /**
     * The events adapter is built on this same list, and getRenewalProducts clears it before each
     * request.
     */
    private ArrayList<Product> eventsList = new ArrayList<>();
    private ArrayList<Product> packagesList = new ArrayList<>();

    public UpgradesFragment() {
    }

    private String smartCardId;
    private String smartCardNumber = "";
    private String curntPackageValue = "";
    private LoadingDialog loadingDialog;

    /**
     * UI elements.
     **/
    private void findViews(View view) {
        // The promo code child fragment is configured only if the layout holds it; smartCardId is
        // already set here because findViews runs from onCreateView, after onCreate.
        PromoCodeFragment promoCodeFragment =
                (PromoCodeFragment) getChildFragmentManager().findFragmentById(R.id.promo_code);
        if (promoCodeFragment != null) {
            promoCodeFragment.setPromoCodeType(PromoCodeFragment.PromoCodeType.PromotionsAndUpgradeAndRenew);
            promoCodeFragment.setSmartCardId(smartCardId);
        }

        eventContainer = view.findViewById(R.id.event_container);
        productsRecyclerView = view.findViewById(R.id.add_ons_list);
        eventListRecyclerView = view.findViewById(R.id.event_list);
        title = view.findViewById(R.id.textView);
        topTitles = view.findViewById(R.id.top_titles);
        title.setOnClickListener(this);

        backBtn = view.findViewById(R.id.back_btn);
        curntPackage = view.findViewById(R.id.curnt_cub);

        next = view.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);

        root = view.findViewById(R.id.root);
        // The holder wraps the root view and shows the full loading view used when the packages
        // list has nothing to display yet.
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    public static UpgradesFragment newInstance(String number, String smartCardId, String curntPackage) {
        UpgradesFragment fragment = new UpgradesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_NUmber, number);
        bundle.putString(ARG_SmartCardId, smartCardId);
        bundle.putString(ARG_CurntPackage, curntPackage);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: empty strings for number and package,
        // and null for smartCardId.
        if (getArguments() != null) {
            smartCardNumber = getArguments().getString(ARG_NUmber);
            smartCardId = getArguments().getString(ARG_SmartCardId);
            curntPackageValue = getArguments().getString(ARG_CurntPackage);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrades, container, false);
        findViews(view);

        curntPackage.setText("" + curntPackageValue);

        // Swipe-to-refresh reruns the same load; initList must run before getRenewalProducts
        // because startLoadingList reads packagesAdapter and handleResponse fills both adapters.
        swipeRefreshLayout.setOnRefreshListener(this::getRenewalProducts);
        initList();
        getRenewalProducts();
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Packages_Page_Upgrade);

        return view;

    }

    @Override
    public void onDestroy() {
        // Cancels any pending request when the fragment is destroyed.
        cancelTask(productsApi);
        super.onDestroy();
    }

    /**
     * Offline, only noInternetConnection is called and no loading state starts. Online, both lists
     * are cleared and any earlier task cancelled first, so a refresh does not append a second copy
     * of the products.
     */
    private void getRenewalProducts() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            title.setVisibility(View.GONE);
            startLoadingList();

            eventsList.clear();
            packagesList.clear();

            cancelTask(productsApi);
            productsApi = new GetRenewalProductsForSmartcard(smartCardId, "", "2");

            productsApi.setOnResponseListener((response) -> {
                // Loading is stopped before the response is inspected, so the indicator is cleared
                // even when the response is null, which otherwise shows nothing.
                stopLoadingList();

                if (response != null) {
                    if (response.isSuccess()) {
                        handleResponse(response);
                    } else { //Error
                        // On failure both titles are hidden, and an invalid token is routed to
                        // onInvalidToken instead of a plain warning.
                        title.setVisibility(View.GONE);
                        topTitles.setVisibility(View.GONE);
                        if (response.isInvalidToken()) {
                            onInvalidToken(response.getMessage());
                        } else {
                            showWarningMessage(response.getMessage());
                        }
                    }

                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * Routes each product by entity type: with types "7", "3" and null, the first goes to
     * eventsList and the other two to packagesList, since a null type counts as a package.
     */
    private void handleResponse(BaseResponse<ArrayList<Product>> response) {
        ArrayList<Product> data = response.getData();

        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                Product p = data.get(i);
                if (p.getProductEntityTypeId() != null && p.getProductEntityTypeId().equals("7")) {
                    eventsList.add(p);
                } else {
                    packagesList.add(p);
                }
            }

            title.setVisibility(View.VISIBLE);
            topTitles.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            packagesAdapter.setPackageItems(packagesList);

            // The event section is hidden first and shown again only when events exist, so a
            // refresh with no events does not leave the previous section visible.
            eventContainer.setVisibility(View.GONE);
            if (!eventsList.isEmpty()) {
                eventContainer.setVisibility(View.VISIBLE);
                eventsListAdapter.setPackageItems(eventsList);
            }
        } else {
            // Null or empty data hides both titles and leaves the adapters untouched.
            title.setVisibility(View.GONE);
            topTitles.setVisibility(View.GONE);
            getString(R.string.upgrade);
        }
    }

    /**
     * Only the packages adapter is counted, so events alone do not decide between the spinner and
     * the full loading view.
     */
    private boolean isAdaptersContainData() {
        return (packagesAdapter.getItemCount() > 0);
    }

    /**
     * Any exception while hiding loading views is printed rather than thrown out of the response
     * listener.
     */
    private void stopLoadingList() {
        try {

            stopRefreshing();
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            loadingViewHolder.hideLoadingView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first load the packages adapter has 0 items, so the full loading view shows and the
     * swipe layout is hidden. On a later refresh with packages loaded, only the swipe spinner
     * shows and the list stays visible.
     */
    private void startLoadingList() {
        if (isAdaptersContainData()) {
            startRefreshing();
        } else {
            loadingViewHolder.showLoadingView();
            swipeRefreshLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Start and stop both post with the same 100 ms delay, so a stop issued after a start runs
     * after it and the spinner does not stay on.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    /**
     * Both lists use a 3-column grid on a landscape tablet and a vertical list otherwise, and each
     * adapter gets the same flag.
     */
    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }
        productsRecyclerView.setLayoutManager(layoutManager);

        packagesAdapter = new UpgradesAdapter(packageItems, getChildFragmentManager(),
                isLandscapeTablet());
        productsRecyclerView.setAdapter(packagesAdapter);

        // A package pick or unpick only updates the stored product and the next button.
        packagesAdapter.setOnProductSelectListener(new UpgradeProductSelectListener() {
            @Override
            public void onProductSelected(Product product) {

                currentRenewalPackageItem = product;
                changeNextBtnBg();


            }

            @Override
            public void onNoSelection() {

                currentRenewalPackageItem = null;
                changeNextBtnBg();


            }
        });

//---------------------event-----------------------------
        LinearLayoutManager layoutManagerEvent = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) {
            layoutManagerEvent = new GridLayoutManager(getActivity(), 3);
        }
        eventListRecyclerView.setLayoutManager(layoutManagerEvent);
        eventsListAdapter = new UpgradesAdapter(eventsList, getChildFragmentManager(),
                isLandscapeTablet());
        eventListRecyclerView.setAdapter(eventsListAdapter);
        // An event pick or unpick first clears every package selection and redraws that list, so
        // the event becomes the only marked item before it is stored.
        eventsListAdapter.setOnProductSelectListener(new UpgradeProductSelectListener() {
            @Override
            public void onProductSelected(Product product) {
                if (packagesAdapter != null) {
                    packagesAdapter.clearAllSelected();
                    packagesAdapter.notifyDataSetChanged();
                }
                currentRenewalPackageItem = product;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                if (packagesAdapter != null) {
                    packagesAdapter.clearAllSelected();
                    packagesAdapter.notifyDataSetChanged();

                }
                currentRenewalPackageItem = null;
                changeNextBtnBg();

            }
        });

    }

//--------------------------event clicks----------------------//


    @Override
    public void onClick(View view) {
        // The title acts as a back button only on a landscape tablet; elsewhere its click does
        // nothing.
        if (view == backBtn) {
            getActivity().onBackPressed();
        } else if (view == title) {
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (view == next) {
            goToNext();
        }
    }

    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    /**
     * Dismisses only a dialog that startLoading created; before that the field is null.
     */
    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Null means nothing is selected; changeNextBtnBg enables next only when this holds a product.
     */
    private Product currentRenewalPackageItem;

    /**
     * Opens the payment-plan screen in the main container in upgrade mode, with the card id and
     * the currently selected product.
     */
    private void goToNext() {

        switchContent(
                PaymentPlanWithCardFragment.newInstance(ScreenWithCard.Upgrade, smartCardId
                        , currentRenewalPackageItem)
                ,
                MainActivity.containerId, true);

    }

    private void changeNextBtnBg() {
        if (currentRenewalPackageItem == null) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);

        }
    }

    public UpgradeProductSelectListener getOnAddOnSelectedListener() {
        return onAddOnSelectedListener;
    }

    public void setOnAddOnSelectedListener(UpgradeProductSelectListener onAddOnSelectedListener) {
        this.onAddOnSelectedListener = onAddOnSelectedListener;
    }

}
