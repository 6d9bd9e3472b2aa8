/*
 * Loads the account's orders through GetAccountOrders into an OrdersAdapter list and builds the
 * choices the filter dialog offers from them. onCreateView wires the views, the adapter and
 * pull-to-refresh, then calls getOrders. Each response goes through stopLoading and handleOrders,
 * which fills the adapter and rebuilds filterChoices. The filter button opens a FilterDialog with
 * those choices, and its OK and reset buttons pass the picked choice or null to the adapter's
 * setFilterData. The titles given to choices here ("Date", "Product", "Title", "Smartcard Number",
 * "Amount") are the strings the adapter's filterData compares against.
 */
package com.calviza.beIN.ui.main.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetAccountOrders;
import com.calviza.beIN.beans.AccountOrdersResponse;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.filter.FilterDialog;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterDateChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterRangChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterStringChoice;
import com.calviza.beIN.ui.dialogs.filter.beans.SubFilterChoice;
import com.calviza.beIN.ui.main.OnScreenOpenedListener;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class OrdersFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    private LinearLayout filerBtn;

    private LoadingViewHolder loadingViewHolder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private OrdersAdapter mAdapter;
    /**
     * Latest orders request. It is replaced on each getOrders call and handed to cancelTask in
     * onDestroy.
     */
    private GetAccountOrders ordersApi;
    /**
     * Rebuilt on each response. It is null until the first response arrives, and showFilter passes
     * it on as is.
     */
    private ArrayList<FilterChoice> filterChoices;
    private LinearLayout root;
    private ImageView filerBtnImg;
    private OnScreenOpenedListener onScreenOpenedListener;


    @Override
    public void onDestroy() {
        // Hands the current request to cancelTask before the base class runs its own teardown.
        cancelTask(ordersApi);
        super.onDestroy();
    }

    public static OrdersFragment newInstance() {

        // Stores an empty id as the argument.
        return newInstance("");
    }

    public static OrdersFragment newInstance(String id) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        fragment.setArguments(args);
        return fragment;
    }

    public OnScreenOpenedListener getOnScreenOpenedListener() {
        return onScreenOpenedListener;
    }

    public void setOnScreenOpenedListener(OnScreenOpenedListener onScreenOpenedListener) {
        this.onScreenOpenedListener = onScreenOpenedListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host this screen is showing each time it resumes.
        if (getOnScreenOpenedListener() != null) {
            getOnScreenOpenedListener().onScreenOpened(this);
        }

    }

    public OrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        // initView must run first, because the refresh listener, initOrderList and getOrders all
        // use the views it finds.
        initView(view);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.order_details);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark);
        // A pull-to-refresh issues a new request through the same path as the first load.
        swipeRefreshLayout.setOnRefreshListener(this::getOrders);
        initOrderList();
        getOrders();
        return view;
    }
    private void getOrders() {

        // Without a connection no request is made and loading is never started, so there is
        // nothing to stop.
        if (StaticMethods.isConnectionAvailable(getActivity())) {


            ordersApi = new GetAccountOrders();
            // Runs before the listener is set, so the spinner or loading view is up while the
            // request runs; stopLoading in the listener takes it down.
            startLoading();
            ordersApi.setOnResponseListener(response -> {
                // stopLoading runs for every response, null included, but only a non-null response
                // reaches handleOrders.
                stopLoading();
                if (response != null) {
                    handleOrders(response);
                }

            });


        } else {
            noInternetConnection();
        }

    }

    private void handleOrders(BaseResponse<ArrayList<AccountOrdersResponse>> response) {
        // Starts from the empty-list choices, which show a greyed filter button with no click
        // handler. Only a successful, non-empty response replaces them with live choices.
        filterChoices=initFilterData(new ArrayList<>());
        if (response.isSuccess()) {
            ArrayList<AccountOrdersResponse> orders = response.getData();
            if (orders != null && !orders.isEmpty()) {
                // setOrderItems resets both adapter lists, so a filter applied before this refresh
                // is no longer shown.
                mAdapter.setOrderItems(orders);
                filterChoices=initFilterData(orders);
            }else{
                // getString needs the fragment attached to a context; the catch covers a response
                // that arrives after it is detached.
                try{
                   String msg = getString(R.string.no_orddder_2);
                    loadingViewHolder.showMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


        } else {
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else
                showWarningMessage(response.getMessage());

        }


    }

    private void initView(View view) {
        filerBtn = (LinearLayout) view.findViewById(R.id.filer_btn);
        filerBtnImg = (ImageView) view.findViewById(R.id.filer_btn_img);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        filerBtn.setOnClickListener(this);
        root = view.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);
        // Hidden until handleOrders calls initFilterData, which shows it.
        filerBtn.setVisibility(View.GONE);


    }

    private void initOrderList() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts empty; handleOrders fills it through setOrderItems.
        mAdapter = new OrdersAdapter(new ArrayList<AccountOrdersResponse>());
        // After each filter, an empty result shows the no-orders message, and any other result
        // clears the message with an empty string.
        mAdapter.setOnFilterFinishListener(() -> {
            if(mAdapter.getItemCount()==0){
                loadingViewHolder.showMessage(getString(R.string.no_orddder_2));
            }else{
                loadingViewHolder.showMessage("");
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    private boolean isAdaptersContainData() {
        if (mAdapter.getItemCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void stopLoading() {
        stopRefreshing();

        // The swipe spinner is always stopped. The full loading view is hidden only when no rows
        // are shown, which mirrors startLoading showing that view only in that case.
        if (isAdaptersContainData()) {
        } else {
            loadingViewHolder.hideLoadingView();
        }
    }

    private void startLoading() {
        // With rows already on screen, the pull spinner is used so the list stays visible;
        // otherwise the full loading view covers the empty list.
        if (isAdaptersContainData()) {
            startRefreshing();
        } else {
            loadingViewHolder.showLoadingView();
        }
    }

    private void stopRefreshing() {

        // Runs 100 ms later on the view's queue and checks isRefreshing first, so a stop with no
        // spinner showing does nothing.
        swipeRefreshLayout.postDelayed(() -> {
                    try {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                },
                100);


    }

    private void startRefreshing() {

        // Uses the same 100 ms delay as stopRefreshing.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true),
                100);

    }

    @Override
    public void onClick(View v) {
        if (v == filerBtn) {
            showFilter();
        }
    }

    private void showFilter() {
        // Puts the orders menu label into the filter_your_s_by format string.
        String title = getString(R.string.filter_your_s_by, getString(R.string.menu_orders));


        FilterDialog.OnBtnClickListener omBtnClickListener = new FilterDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked(FilterChoice choice) {
                // The dialog's FilterChoice, with its selected sub choice set, goes straight to
                // the adapter; reset passes null, which restores the full list.
                mAdapter.setFilterData(choice);
            }

            @Override
            public void onResetBtnClicked() {
                mAdapter.setFilterData(null);
            }
        };


        // Uses the filterChoices from the last response; the dialog is shown on the parent
        // fragment manager with an empty tag.
        FilterDialog dialogFragment = FilterDialog.newInstance(title, filterChoices, omBtnClickListener);
        dialogFragment.show(getParentFragmentManager(), "");

    }

    private ArrayList<FilterChoice> initFilterData(ArrayList<AccountOrdersResponse> list) {
        ArrayList<FilterChoice> filterChoices = new ArrayList<>();
        // For an empty list the button stays visible, but with the disabled icon and no click
        // listener, so tapping it does nothing.
        if (list.isEmpty()) {
            filerBtn.setVisibility(View.VISIBLE);
            filerBtnImg.setImageResource(R.drawable.ic_filter_desabled);
            filerBtn.setOnClickListener(null);


        } else {
            filerBtn.setVisibility(View.VISIBLE);
            filerBtnImg.setImageResource(R.drawable.ic_filter);
            filerBtn.setOnClickListener(this);
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> Products = new ArrayList<>();
            ArrayList<String> smartcards = new ArrayList<>();

            // Collects each field's distinct values in first-seen order, so products A, B, A give
            // [A, B].
            for (int i = 0; i < list.size(); i++) {
                AccountOrdersResponse beanItem = list.get(i);

                if (!titles.contains(beanItem.getTitle())) {
                    titles.add(beanItem.getTitle());
                }
                if (!Products.contains(beanItem.getProduct())) {
                    Products.add(beanItem.getProduct());
                }
                if (!smartcards.contains(beanItem.getSmartCardNumber())) {
                    smartcards.add(beanItem.getSmartCardNumber());
                }

            }
            // The dialog lists the choices in this order, and each title must equal one the
            // adapter's filterData compares.
            filterChoices.add(initDateChoices());
            filterChoices.add(initStringChoislist("Product", Products));
            filterChoices.add(initStringChoislist("Title", titles));
            filterChoices.add(initStringChoislist("Smartcard Number", smartcards));
            filterChoices.add(initPrices());
        }

        return filterChoices;
    }

    /**
     * Each distinct value becomes one FilterStringChoice. The adapter then keeps rows whose field
     * contains that value, ignoring case, so "12" also matches "123".
     */
    private FilterChoice initStringChoislist(String title, ArrayList<String> titles) {
        FilterChoice filterChoice = new FilterChoice();
        filterChoice.setTitle(title);
        ArrayList<SubFilterChoice> dataList = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            SubFilterChoice filterStringChoice = new FilterStringChoice(titles.get(i));

            dataList.add(filterStringChoice);
        }
        filterChoice.setSubChoices(dataList);
        return filterChoice;
    }

    private FilterChoice initPrices() {
        FilterChoice filterChoice = new FilterChoice();
        filterChoice.setTitle("Amount");
        ArrayList<SubFilterChoice> dataList = new ArrayList<>();
        // The ranges adjoin, since each max is the next min, and the adapter keeps min <= amount <
        // max. So every amount from 1 up to but not including 1,000,000 falls in exactly one
        // range, and amounts below 1 fall in none.
        FilterRangChoice filterRangChoice = new FilterRangChoice(1, 100);
        filterRangChoice.setTitle("$1 – $100");
        dataList.add(filterRangChoice);
        FilterRangChoice filterRangChoice1 = new FilterRangChoice(100, 500);
        filterRangChoice1.setTitle("$100 – $500");
        dataList.add(filterRangChoice1);

        FilterRangChoice filterRangChoice2 = new FilterRangChoice(500, 1000);
        filterRangChoice2.setTitle("$500 - $1000");
        dataList.add(filterRangChoice2);
        FilterRangChoice filterRangChoice3 = new FilterRangChoice(1000, 1000000);
        filterRangChoice3.setTitle("> $1000");
        dataList.add(filterRangChoice3);


        filterChoice.setSubChoices(dataList);
        return filterChoice;
    }

    private FilterChoice initDateChoices() {
        FilterChoice filterChoice = new FilterChoice();
        filterChoice.setTitle("Date");
        ArrayList<SubFilterChoice> dataList = new ArrayList<>();
        // The cutoffs are computed here, when the choices are built after a response, not when the
        // filter is applied. A screen left open keeps its old cutoffs until the next refresh. With
        // 1, the cutoff is now minus 30 days.
        FilterDateChoice subChoice = new FilterDateChoice(getTimInMilli(1));
        subChoice.setTitle("30 Days");
        dataList.add(subChoice);
        subChoice = new FilterDateChoice(getTimInMilli(3));
        subChoice.setTitle("3 Months");
        dataList.add(subChoice);
        subChoice = new FilterDateChoice(getTimInMilli(6));
        subChoice.setTitle("6 Months");
        dataList.add(subChoice);
        subChoice = new FilterDateChoice(getTimInMilli(12));
        subChoice.setTitle("1 Year");
        dataList.add(subChoice);
        // A cutoff of 0 is the epoch. The adapter keeps any parseable date after it, so "All"
        // still drops rows whose date fails to parse.
        subChoice = new FilterDateChoice(0);
        subChoice.setTitle("All");
        dataList.add(subChoice);
        filterChoice.setSubChoices(dataList);

        return filterChoice;
    }

    // now minus the given number of 30-day months
    private long getTimInMilli(int months) {
        // 2592000 seconds is 30 days. months = 3 gives 7,776,000,000 ms (90 days), and months = 12
        // gives 360 days rather than a calendar year.
        return System.currentTimeMillis() - (months * 2592000L * 1000L);
    }
}
