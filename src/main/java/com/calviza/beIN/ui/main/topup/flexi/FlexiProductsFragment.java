/*
 * Loads the flexi products for the smart card ID when a connection is available, showing an inline
 * loading view while it waits. It then displays either the product list or an empty-list message.
 * Tapping a product enables Next and stores it in currentSelectedFlexiProduct, which goToInfo
 * hands to FlexiProductDetailsFragment together with the card number and ID. As on the top-up
 * screen, arguments are read in onCreate, the view is stored in onCreateView, and the tab bar is
 * rebuilt from it on each onResume.
 */
package com.calviza.beIN.ui.main.topup.flexi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.FlexiProductsAPI;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.FlexiProduct;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.topup.TopUpTabs;
import com.calviza.beIN.ui.main.topup.TopUpsFragment;
import com.calviza.beIN.ui.main.topup.flexi.details.FlexiProductDetailsFragment;
import com.calviza.beIN.ui.subscribe.OnBtnsClinkListener;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;
import java.util.List;

public class FlexiProductsFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_NUmber_id = "smart_card_number_id";
    private static final String ARG_NUmber = "smart_card_number";

    /**
     * NUmber defaults to an empty string and NUmberID to null when no arguments were supplied.
     */
    private String NUmber = "", NUmberID;
    private RecyclerView productsRecyclerView;
    private FlexiAdapter mAdapter;
    private TextView backBtn, nextBtn, title, porductEmpyMsg, selectProductTxt;
    private LinearLayout porductListContaner;
    private OnBtnsClinkListener onBtnsClinkListener;
    private FlexiProduct currentSelectedFlexiProduct;
    private FlexiProductsAPI getFlexiProductsAPI;
    private LoadingDialog loadingDialog;
    private LoadingViewHolder loadingViewHolder;
    private View view;

    public static FlexiProductsFragment newInstance(String number, String smartCardId) {
        FlexiProductsFragment fragment = new FlexiProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_NUmber, number);
        bundle.putString(ARG_NUmber_id, smartCardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            NUmber = getArguments().getString(ARG_NUmber);
            NUmberID = getArguments().getString(ARG_NUmber_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flexi, container, false);
        initView(view);
        getProduct();
        return view;
    }


    private void initTabs(View view) {
        TopUpTabs topUpTabs = new TopUpTabs(view, NUmber, NUmberID, isLandscapeTablet());
        topUpTabs.setCurrentTab(TopUpTabs.Tabs.FlexiTab);
        // In the landscape-tablet layout the tab bar's title is set to a string of two spaces.
        if (isLandscapeTablet())
            topUpTabs.showTitle("  ");
        topUpTabs.setOnTabsClickedListener(new TopUpTabs.OnTabsClickedListener() {
            @Override
            public void onTopUpTab() {
                // Each tab builds a fresh fragment for the same card, including this screen's own
                // tab, using the same popUpContent then switchContent sequence as TopUpsFragment.
                TopUpsFragment topUpsFragment = TopUpsFragment.newInstance(NUmber, NUmberID);
                popUpContent(null, 0);
                switchContent(topUpsFragment, MainActivity.containerId, true);

            }

            @Override
            public void onFlexiTab() {
                FlexiProductsFragment flexiProductsFragment = FlexiProductsFragment.newInstance(NUmber, NUmberID);
                popUpContent(null, 0);
                switchContent(flexiProductsFragment, MainActivity.containerId, true);
            }
        });
    }


    private void initAdapter(final List<FlexiProduct> productList) {
        productsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        productsRecyclerView.setLayoutManager(layoutManager);

        // The adapter and the listener share the same list object, so a position reported by the
        // adapter indexes the same product whose selection flag the adapter just set.
        mAdapter = new FlexiAdapter((ArrayList<FlexiProduct>) productList);
        productsRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemSelectListener(position -> {
            nextBtn.setEnabled(true);
            // The product is read from the list the adapter was built with, using the position the
            // adapter reports.
            currentSelectedFlexiProduct = productList.get(position);
        });
    }

    private void initView(View view) {
        porductListContaner = view.findViewById(R.id.porduct_list_contaner);
        productsRecyclerView = view.findViewById(R.id.porduct_list);
        porductEmpyMsg = view.findViewById(R.id.porduct_empy_msg);

        selectProductTxt = view.findViewById(R.id.select_product);
        backBtn = view.findViewById(R.id.back_btn);
        nextBtn = view.findViewById(R.id.next);
        title = view.findViewById(R.id.textView);
        title.setOnClickListener(this);
        // The loading view lives inside this screen's layout, unlike the loading dialog used on
        // the top-up screen.
        loadingViewHolder = new LoadingViewHolder(view);
        // Next stays disabled until the adapter listener reports a selection.
        nextBtn.setEnabled(false);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Next opens the product details. The back button always goes back, and the title does so
        // only in the landscape-tablet layout.
        if (v == nextBtn) {
            goToInfo();
        } else if (v == backBtn)
            getActivity().onBackPressed();
        else if (v == title) {
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the product request stored by getProduct before the superclass teardown.
        cancelTask(getFlexiProductsAPI);
        super.onDestroy();
    }

    public OnBtnsClinkListener getOnBtnsClinkListener() {
        return onBtnsClinkListener;
    }

    public void setOnBtnsClinkListener(OnBtnsClinkListener onBtnsClinkListener) {
        this.onBtnsClinkListener = onBtnsClinkListener;
    }

    private void getProduct() {
        // Without a connection, no request is made and noInternetConnection handles the screen
        // instead.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            getFlexiProductsAPI = new FlexiProductsAPI(NUmberID);
            // The loading view is hidden before the response is examined, so it disappears even
            // for a null response or when handling throws; exceptions are only printed.
            getFlexiProductsAPI.setOnResponseListener(baseResponse -> {
                try {
                    stopLoading();
                    if (baseResponse != null) {
                        handleFliexProductsResponse(baseResponse);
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
     * A success with a non-empty list shows the list container and builds the adapter, while a
     * success with a null or empty list shows only the empty message. An invalid token goes to
     * onInvalidToken, and any other failure shows the server message.
     */
    private void handleFliexProductsResponse(BaseResponse<List<FlexiProduct>> baseResponse) {
        if (baseResponse.isSuccess()) {
            List<FlexiProduct> productList = baseResponse.getData();
            if (productList != null && !productList.isEmpty()) {
                porductEmpyMsg.setVisibility(View.GONE);
                porductListContaner.setVisibility(View.VISIBLE);
                initAdapter(productList);
            } else {
                porductListContaner.setVisibility(View.GONE);
                porductEmpyMsg.setVisibility(View.VISIBLE);
            }
        } else if (baseResponse.isInvalidToken()) {
            onInvalidToken(baseResponse.getMessage());
        } else {
            showWarningMessage(baseResponse.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the view stored in onCreateView, which runs before onResume.
        initTabs(view);
    }

    /**
     * Relies on Next being enabled only after a product is selected, so
     * currentSelectedFlexiProduct is set by the time this runs.
     */
    private void goToInfo() {
        FlexiProductDetailsFragment details = FlexiProductDetailsFragment.newInstance(NUmber, NUmberID, currentSelectedFlexiProduct);
        switchContent(details, MainActivity.containerId, true);
    }


    private void startLoading() {
        loadingViewHolder.showLoadingView();
    }

    private void stopLoading() {
        loadingViewHolder.hideLoadingView();
    }
}
