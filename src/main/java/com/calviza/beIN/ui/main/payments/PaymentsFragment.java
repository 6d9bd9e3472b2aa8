/*
 * Loads the account's payments into a list screen with pull-to-refresh and a filter dialog.
 * onCreateView binds the views and builds the adapter, then requests payments through
 * GetAccountPayments. The response handler fills the adapter and rebuilds the filter options from
 * the data received. The filter button stays hidden until a response arrives and is enabled only
 * when payments exist. The dialog hands the chosen FilterChoice to the adapter. The adapter's
 * finish callback then switches between a no-results message and the list. The filter titles built
 * here are the strings the adapter compares against.
 */
package com.calviza.beIN.ui.main.payments;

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
import com.calviza.beIN.api.GetAccountPayments;
import com.calviza.beIN.beans.AccountPaymentsResponse;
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

public class PaymentsFragment extends BaseFragment
        implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";

    private String mParam1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ImageView filerBtnImg;
    private LinearLayout filerBtn;
    private LinearLayout root;
    private PaymentsAdapter mAdapter;
    private GetAccountPayments accountPayments;
    private LoadingViewHolder loadingViewHolder;
    private OnScreenOpenedListener onScreenOpenedListener;

    public OnScreenOpenedListener getOnScreenOpenedListener() {
        return onScreenOpenedListener;
    }

    public void setOnScreenOpenedListener(OnScreenOpenedListener onScreenOpenedListener) {
        this.onScreenOpenedListener = onScreenOpenedListener;
    }

    /**
     * Tells the listener each time this screen becomes active again, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getOnScreenOpenedListener() != null)
            getOnScreenOpenedListener().onScreenOpened(this);
    }

    public PaymentsFragment() {
        // Required empty public constructor
    }


    public static PaymentsFragment newInstance() {
        return newInstance("");
    }

    /**
     * Stores the argument in a Bundle so it survives the fragment being recreated from saved
     * state.
     */
    public static PaymentsFragment newInstance(String param1) {
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * initView must run first because the swipe layout and adapter setup below use the views it
     * binds. initPaymentsList must come before getPayments, since startLoading reads the adapter's
     * item count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_paymentss, container, false);
        initView(view);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.payments);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this::getPayments);
        initPaymentsList();

        getPayments();

        return view;
    }


    /**
     * Cancels the pending payments request before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        cancelTask(accountPayments);
        super.onDestroy();
    }


    /**
     * Each call, whether the first load or a pull-to-refresh, creates a new request object and
     * shows a loading state first. Without a connection it only shows the no-connection state.
     */
    private void getPayments() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {

            accountPayments = new GetAccountPayments();
            startLoading();

            accountPayments.setOnResponseListener(response -> {
                // Responses that arrive while the fragment is not visible, or arrive null, are
                // ignored, so the loading state is not cleared for them.
                if (isVisible() && response != null) {
                    try {
                        stopLoading();
                        initRespnse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } else {
            noInternetConnection();


        }
    }

    private void initRespnse(BaseResponse<ArrayList<AccountPaymentsResponse>> response) {

        // Filter options are first rebuilt from an empty list, which shows the filter button
        // disabled. That state stays for empty data and for error responses, and only a non-empty
        // result replaces it with real options.
        filterChoices = initFilterData(new ArrayList<>());
        if (response.isSuccess()) {
            ArrayList<AccountPaymentsResponse> payments = response.getData();
            if (payments == null || payments.isEmpty()) {
                String desc = getString(R.string.no_payments);
                loadingViewHolder.showMessage(desc);

            } else {
                mAdapter.setPaymentsList(payments);
                filterChoices = initFilterData(payments);
            }

        } else if (response.isInvalidToken()) {
            onInvalidToken(response.getMessage());
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    private void initView(View view) {
        filerBtnImg = view.findViewById(R.id.filer_btn_img);
        filerBtn = view.findViewById(R.id.filer_btn);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        filerBtn.setOnClickListener(this);
        root = view.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);
        // Hidden until the first response decides whether filtering is possible.
        filerBtn.setVisibility(View.GONE);

    }

    private void initPaymentsList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PaymentsAdapter(new ArrayList<>());
        // After every filter pass, an empty result shows the no-results message; otherwise the
        // message is replaced with an empty one.
        mAdapter.setOnFilterFinishListener(() -> {
            if (mAdapter.getItemCount() == 0) {
                loadingViewHolder.showMessage(getString(R.string.no_payments_2));
            } else {
                loadingViewHolder.showMessage("");

            }
        });
        recyclerView.setAdapter(mAdapter);

    }

    private boolean isAdaptersContainData() {
        return mAdapter.getItemCount() > 0;
    }

    /**
     * Both branches stop the swipe spinner; the full-screen loading view only needs hiding when
     * the list was empty, as that is when startLoading showed it.
     */
    private void stopLoading() {
        if (isAdaptersContainData())
            stopRefreshing();
        else {
            loadingViewHolder.hideLoadingView();
            stopRefreshing();
        }
    }

    /**
     * With rows already on screen, a reload uses the pull-to-refresh spinner rather than covering
     * the list with the loading view.
     */
    private void startLoading() {
        if (isAdaptersContainData())
            startRefreshing();
        else
            loadingViewHolder.showLoadingView();
    }

    /**
     * The spinner change is posted with a 100 ms delay rather than applied at once.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }


    @Override
    public void onClick(View view) {
        if (view == filerBtn)
            showFilter();
    }

    /**
     * Passes the dialog the options built from the last successful response. OK applies one choice
     * through the adapter, and reset passes null, which restores the full list.
     */
    private void showFilter() {
        String title = getString(R.string.filter_your_s_by, getString(R.string.menu_payments));
        FilterDialog.OnBtnClickListener onBtnClickListener = new FilterDialog.OnBtnClickListener() {
            @Override
            public void onOKBtnClicked(FilterChoice choice) {
                mAdapter.setFilterData(choice);
            }

            @Override
            public void onResetBtnClicked() {
                mAdapter.setFilterData(null);

            }
        };
        FilterDialog.newInstance(title,
                filterChoices, onBtnClickListener)
                .show(getParentFragmentManager(), "");
    }

    private ArrayList<FilterChoice> filterChoices;

    /**
     * With payments, collects the distinct payment methods, products and smartcard numbers,
     * comparing with equals and keeping first-seen order. From them it builds five options: Date,
     * Product, Payment Method, Smartcard Number and Amount. Their titles must match the adapter's
     * checks exactly apart from case, or that option never matches anything.
     */
    private ArrayList<FilterChoice> initFilterData(ArrayList<AccountPaymentsResponse> payments) {

        ArrayList<FilterChoice> filterChoices = new ArrayList<>();
        if (payments.isEmpty()) {
            filerBtn.setVisibility(View.VISIBLE);
            filerBtnImg.setImageResource(R.drawable.ic_filter_desabled);
            // Clearing the listener is what disables the button while there is nothing to filter.
            filerBtn.setOnClickListener(null);
        } else {
            filerBtn.setVisibility(View.VISIBLE);

            filerBtnImg.setImageResource(R.drawable.ic_filter);
            filerBtn.setOnClickListener(this);

            ArrayList<String> paymentMethods = new ArrayList<>();
            ArrayList<String> products = new ArrayList<>();
            ArrayList<String> smartCardNumber = new ArrayList<>();


            for (int i = 0; i < payments.size(); i++) {
                AccountPaymentsResponse payment = payments.get(i);
                if (!paymentMethods.contains(payment.getPaymentMethod())) {
                    paymentMethods.add(payment.getPaymentMethod());
                }

                if (!products.contains(payment.getProduct())) {
                    products.add(payment.getProduct());
                }

                if (!smartCardNumber.contains(payment.getSmartCardNumber())) {
                    smartCardNumber.add(payment.getSmartCardNumber());
                }
            }

            FilterChoice choice = initDateChoices();
            filterChoices.add(choice);


            choice = initStringChoislist("Product", products);
            filterChoices.add(choice);

            choice = initStringChoislist("Payment Method", paymentMethods);
            filterChoices.add(choice);

            choice = initStringChoislist("Smartcard Number", smartCardNumber);
            filterChoices.add(choice);


            choice = initPrices();
            filterChoices.add(choice);

        }
        return filterChoices;
    }

    private FilterChoice initStringChoislist(String title, ArrayList<String> stringArrayList) {
        FilterChoice filterChoice = new FilterChoice();
        filterChoice.setTitle(title);
        ArrayList<SubFilterChoice> subChoices = new ArrayList<>();
        for (int i = 0; i < stringArrayList.size(); i++) {
            FilterStringChoice subChoice = new FilterStringChoice(stringArrayList.get(i));
            subChoices.add(subChoice);
        }
        filterChoice.setSubChoices(subChoices);
        return filterChoice;

    }

    /**
     * Fixed amount ranges. With the adapter's inclusive minimum and exclusive maximum, 100, 500
     * and 1000 each fall only into the higher range. Amounts below 1 or at 1000000 or above match
     * none.
     */
    private FilterChoice initPrices() {
        FilterChoice choice = new FilterChoice();
        choice.setTitle("Amount");
        ArrayList<SubFilterChoice> subChoices = new ArrayList<>();
        FilterRangChoice subChoice = new FilterRangChoice(1, 100);
        subChoice.setTitle("$1 – $100");
        subChoices.add(subChoice);

        subChoice = new FilterRangChoice(100, 500);
        subChoice.setTitle("$100 – $500");
        subChoices.add(subChoice);

        subChoice = new FilterRangChoice(500, 1000);
        subChoice.setTitle("$500 - $1000");
        subChoices.add(subChoice);

        subChoice = new FilterRangChoice(1000, 1000000);
        subChoice.setTitle("> $1000");
        subChoices.add(subChoice);


        choice.setSubChoices(subChoices);
        return choice;
    }

    /**
     * Each cutoff is a point in the past, and the adapter keeps payments dated after it. The "All"
     * option uses 0, so any date after the epoch passes.
     */
    private FilterChoice initDateChoices() {

        FilterChoice choice = new FilterChoice();
        choice.setTitle("Date");

        ArrayList<SubFilterChoice> subChoices = new ArrayList<>();
        FilterDateChoice subChoice = new FilterDateChoice(getTimInMilli(1));
        subChoice.setTitle("30 Days");
        subChoices.add(subChoice);

        subChoice = new FilterDateChoice(getTimInMilli(3));
        subChoice.setTitle("3 Months");
        subChoices.add(subChoice);

        subChoice = new FilterDateChoice(getTimInMilli(6));
        subChoice.setTitle("6 Months");
        subChoices.add(subChoice);

        subChoice = new FilterDateChoice(getTimInMilli(12));
        subChoice.setTitle("1 Year");
        subChoices.add(subChoice);

        subChoice = new FilterDateChoice(0);
        subChoice.setTitle("All");
        subChoices.add(subChoice);

        choice.setSubChoices(subChoices);
        return choice;
    }

    /**
     * Treats a month as 30 days. For 12 months, 360 days is 31,104,000,000 ms; that exceeds the
     * int maximum, so the 30L literal keeps the product in long arithmetic.
     */
    private long getTimInMilli(int months) {
        return System.currentTimeMillis() - months * 30L * 24 * 60 * 60 * 1000;
    }
}
