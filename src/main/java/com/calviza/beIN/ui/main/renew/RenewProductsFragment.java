/*
 * Shows the renewal products for one smart card and lets the user pick one. onCreateView finds the
 * views, sets up the list and its adapter, disables Next and starts the first load. Pull to
 * refresh runs the same load again. The adapter reports picks through RenewProductsSelectListener
 * into currentRenewalPackageItem, and every change updates Next. Next pushes the payment-plan
 * screen, marked RenewProducts, for the picked product into MainActivity's container.
 */
package com.calviza.beIN.ui.main.renew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.plan.PaymentPlanWithCardFragment;
import com.calviza.beIN.ui.main.plan.ScreenWithCard;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;

/**
 * The products a smart card can be renewed with (only_promo "0": its package and the promotions
 * based on it). The one selected goes on to its payment plans; Next is enabled only while one is
 * selected.
 */
public class RenewProductsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys, written by newInstance and read in onCreate.
     */
    private final static String ARG_NUmber = "smart_card_number";
    private final static String ARG_SmartCardId = "smart_card_number_id";

    private View root;
    private TextView title;
    private TextView smartCardNumberTxt;
    private TextView backBtn;
    private TextView next;
    private RecyclerView productsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHolder loadingViewHolder;

    private RenewProductsAdapter renewProductsAdapter;
    private GetRenewalProductsForSmartcard productsApi;
    /**
     * Each successful load replaces this list, and it is passed to the adapter again.
     */
    private ArrayList<Product> productsList = new ArrayList<>();

    /**
     * Starts as "" but is overwritten in onCreate whenever arguments exist, so it can become null.
     */
    private String smartCardNumber = "";
    private String smartCardId;
    /**
     * The picked product, or null when none is picked; Next is enabled only while it is set.
     */
    private Product currentRenewalPackageItem;

    public RenewProductsFragment() {
    }

    public static RenewProductsFragment newInstance(String number, String smartCardId) {
        RenewProductsFragment fragment = new RenewProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_NUmber, number);
        bundle.putString(ARG_SmartCardId, smartCardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smartCardNumber = getArguments().getString(ARG_NUmber);
            // The id, not the number, is what the request and the next screen use.
            smartCardId = getArguments().getString(ARG_SmartCardId);
        }
    }

    private void findViews(View view) {
        root = view.findViewById(R.id.root);
        title = view.findViewById(R.id.textView);
        smartCardNumberTxt = view.findViewById(R.id.smart_card_txt);
        productsRecyclerView = view.findViewById(R.id.renew_list);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        title.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        // The loading view lives on the root view, and shows a spinner or the empty-list message.
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_renew_products, container, false);
        findViews(view);
        // A push opens this screen with the card's id alone, so the number is shown when known.
        if (smartCardNumber != null && !smartCardNumber.isEmpty()) {
            smartCardNumberTxt.setText(getString(R.string.smart_card_number) + ": " + smartCardNumber);
            smartCardNumberTxt.setVisibility(View.VISIBLE);
        }
        // Pull to refresh repeats the whole load, including dropping the pick.
        swipeRefreshLayout.setOnRefreshListener(this::getRenewalProducts);
        // The adapter must exist before the load starts, because startLoadingList reads its item
        // count.
        initList();
        changeNextBtnBg();
        getRenewalProducts();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the request that is still running when the fragment is destroyed.
        cancelTask(productsApi);
        super.onDestroy();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Three columns on landscape tablets; the adapter is given the same flag so its rows can
        // fit.
        if (isLandscapeTablet())
            layoutManager = new GridLayoutManager(getActivity(), 3);
        productsRecyclerView.setLayoutManager(layoutManager);
        renewProductsAdapter = new RenewProductsAdapter(productsList, getChildFragmentManager(), isLandscapeTablet());
        productsRecyclerView.setAdapter(renewProductsAdapter);
        renewProductsAdapter.setOnProductSelectListener(new RenewProductsSelectListener() {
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
    }

    /**
     * Each call (also a pull to refresh) loads the list again and drops the selection.
     */
    private void getRenewalProducts() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoadingList();
            // The card id, "", and "0" are passed as they stand; only one request is kept in
            // productsApi, so only the latest one is cancelled in onDestroy.
            productsApi = new GetRenewalProductsForSmartcard(smartCardId, "", "0");
            productsApi.setOnResponseListener(response -> {
                // The indicator stops on every reply, including a null one, which shows nothing
                // else.
                stopLoadingList();
                if (response != null) {
                    if (response.isSuccess()) {
                        handleResponse(response);
                    } else if (response.isInvalidToken()) {
                        // An invalid token goes to the base class handler with the server's
                        // message.
                        onInvalidToken(response.getMessage());
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            });
        } else {
            noInternetConnection();
        }
    }

    private void handleResponse(BaseResponse<ArrayList<Product>> response) {
        ArrayList<Product> data = response.getData();
        // The pick is cleared on every successful reply, because the old product may not be in the
        // new list.
        currentRenewalPackageItem = null;
        changeNextBtnBg();
        // For example, an empty list clears the rows and shows no_data, formatted with the
        // renewal_products text.
        if (data != null && !data.isEmpty()) {
            productsList = data;
            renewProductsAdapter.setPackageItems(productsList);
        } else {
            productsList = new ArrayList<>();
            renewProductsAdapter.setPackageItems(productsList);
            loadingViewHolder.showMessage(String.format(getString(R.string.no_data), getString(R.string.renewal_products)));
        }
    }

    private void startLoadingList() {
        // With rows on screen, the swipe spinner shows the reload; with none, the full loading
        // view does.
        if (renewProductsAdapter.getItemCount() > 0) {
            swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
        } else {
            loadingViewHolder.showLoadingView();
        }
    }

    private void stopLoadingList() {
        try {
            // Both the start and the stop post with the same 100 ms delay, so they run in the
            // order they were posted.
            swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
            loadingViewHolder.hideLoadingView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeNextBtnBg() {
        // Next is enabled only while a product is picked.
        next.setEnabled(currentRenewalPackageItem != null);
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            // Back goes through the activity, which pops this screen off the back stack.
            getActivity().onBackPressed();
        } else if (view == title) {
            // The title acts as a back button only on landscape tablets.
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (view == next && currentRenewalPackageItem != null) {
            // Pushed onto the back stack, so Back from the payment plans returns here.
            switchContent(PaymentPlanWithCardFragment.newInstance(ScreenWithCard.RenewProducts, smartCardId, currentRenewalPackageItem),
                    MainActivity.containerId, true);
        }
    }
}
