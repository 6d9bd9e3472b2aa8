/*
 * Shows the payment plans that can be chosen for the product being subscribed to, grouped under
 * Prepaid and Postpaid headers in a RecyclerView. onCreateView first installs an empty adapter.
 * getPlans then starts loading, and its response callback regroups the items, rebuilds the list
 * through initPlansList and restores any earlier choice kept by the hosting SubscriptionActivity.
 * Picking a plan enables the next button; pressing it hands the plan to the registered
 * OnPlanSelectListener and then either opens the summary step or, in update mode, returns to the
 * previous screen. The fragment reads shared state from SubscriptionActivity, so it has to be
 * hosted there.
 */
package com.calviza.beIN.ui.subscribe.plan;

import android.os.Bundle;
import android.util.Log;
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
import com.calviza.beIN.api.ProductPlan;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.summary.SummaryFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class PaymentPlanFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_IsForUpdate = "isForUpdate";
    private static final String ARG_DeviceId = "deviceId";
    /**
     * Flat list of headers and plan rows that the adapter shows. initPlansList replaces it
     * wholesale on every call, and the grid span lookup reads it.
     */
    ArrayList<PlanItemType> productPlanItems = new ArrayList<>();
    private ProductPlan productPlan;
    private RecyclerView plansListRecyclerView;
    private TextView backBtn, next;
    private TextView title;
    private PaymentPlanAdapter paymentPlanAdapter;
    private boolean isForUpdate = false;
    /**
     * The plan picked in the adapter, or null; the next button is enabled exactly when this is
     * non-null.
     */
    private ProductPlanItem currentSelectedPlanItem;
    private OnPlanSelectListener onPlanSelectedListener;
    private String deviceId = "";
    private CountryLookupItem country;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHolder loadingViewHolder;
    private LinearLayout root;

    /**
     * Needs paymentPlanAdapter to exist already, which is why onCreateView calls initPlansList
     * before getPlans.
     */
    private boolean isAdaptersContainData() {
        return paymentPlanAdapter.getItemCount() > 0;
    }

    /**
     * Mirrors startLoading. The full-screen loading view is shown only when the list was empty, so
     * it is hidden only in that case, while the swipe spinner is always told to stop.
     */
    private void stopLoading() {
        try {
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isAdaptersContainData()) {

            loadingViewHolder.hideLoadingView();
        }
    }

    private void startLoading() {
        if (isAdaptersContainData()) {
            startRefreshing();
        } else {
            loadingViewHolder.showLoadingView();
        }
    }

    /**
     * Both start and stop are posted with the same 100 ms delay, so they reach the layout in the
     * order they were called, and a stop issued right after a start still wins.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
    }

    private void findViews(View view) {
        plansListRecyclerView = view.findViewById(R.id.plans_list_recycler_view);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        title = view.findViewById(R.id.textView);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        title.setOnClickListener(this);
        root = view.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    /**
     * Update mode passes an empty device id, so the plan request is later built with "" as its
     * deviceId.
     */
    public static PaymentPlanFragment newInstanceForUpdate() {
        return newInstance(true, "");
    }

    public static PaymentPlanFragment newInstance(String deviceId) {
        return newInstance(false, deviceId);
    }

    private static PaymentPlanFragment newInstance(boolean isForUpdate, String deviceId) {
        PaymentPlanFragment fragment = new PaymentPlanFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IsForUpdate, isForUpdate);
        args.putString(ARG_DeviceId, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Payment_Plan);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isForUpdate = getArguments().getBoolean(ARG_IsForUpdate);
            deviceId = getArguments().getString(ARG_DeviceId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_plan, container, false);
        findViews(view);

        // A stored non-empty token means a signed-in user, which logs a different event than for a
        // new subscriber.
        if (!LocalStorageManager.getInstance().getToken().isEmpty()) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Plan_Add_Subscription);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Plan_Subscribe_to_beIN);
        }
        country = ((SubscriptionActivity) getActivity()).country;
        // Installs an empty adapter so that isAdaptersContainData and startLoading work before any
        // data arrives.
        initPlansList(productPlanItems);
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            getPlans();
        } else {
            noInternetConnection();
        }

        return view;
    }

    /**
     * Every call creates a fresh layout manager and adapter, which drops any selection held by the
     * previous adapter; after a response, initOldData restores it.
     */
    private void initPlansList(ArrayList<PlanItemType> productPlanItems) {
        this.productPlanItems = productPlanItems;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) {
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            // Section headers span the full row in the tablet grid
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the field rather than the parameter, so the lookup follows whichever
                    // list is current. With [Head, c, c, c, c, Head, c] the three-column grid
                    // shows the header alone, then three plans, then one plan, then the second
                    // header on its own row.
                    if (PaymentPlanFragment.this.productPlanItems != null && !PaymentPlanFragment.this.productPlanItems.isEmpty()) {
                        if (PaymentPlanFragment.this.productPlanItems.get(position).getType() == PlanItemType.Type.Head) {
                            return 3;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
            });
        }
        plansListRecyclerView.setLayoutManager(mLayoutManager);
        paymentPlanAdapter = new PaymentPlanAdapter(this.productPlanItems, isLandscapeTablet());
        plansListRecyclerView.setAdapter(paymentPlanAdapter);
        paymentPlanAdapter.setOnPlanSelectListener(new OnPlanSelectListener() {

            @Override
            public void onPlanSelected(ProductPlanItem item) {
                currentSelectedPlanItem = item;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentSelectedPlanItem = null;
                changeNextBtnBg();
            }
        });
    }

    private void changeNextBtnBg() {
        if (currentSelectedPlanItem == null) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == title) {
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == next) {
            goToNext();
        }
    }

    /**
     * Does nothing without a selection. The external listener is told first, so the host already
     * has the plan when the summary screen opens or the previous screen resumes.
     */
    private void goToNext() {
        if (currentSelectedPlanItem != null) {
            if (getOnPlanSelectedListener() != null) {
                getOnPlanSelectedListener().onPlanSelected(currentSelectedPlanItem);
            }
            if (!isForUpdate) {
                switchContent(SummaryFragment.newInstance(), SubscriptionActivity.container.getId(), true);
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending plan request so its callback does not reach a destroyed fragment.
        cancelTask(productPlan);
        super.onDestroy();
    }

    private void getPlans() {
        startLoading();
        Product product = SubscriptionActivity.selectedProduct;
        // When no product was selected directly, the package product of the applied promo code is
        // used.
        if (product == null) {
            product = SubscriptionActivity.promoCodeData.getPackageProduct();
        }
        // The country id stays empty when the activity has no country set.
        String countryId = "";
        if (country != null)
            countryId = country.getId();
        productPlan = new ProductPlan(countryId, product, deviceId);
        productPlan.setOnResponseListener(response -> {
            try {
                // Loading UI stops before the data is handled, so the old adapter still decides
                // whether the full-screen loader hides. A null response only ends loading, and any
                // exception raised while handling is printed and dropped.
                stopLoading();
                if (response != null) {
                    productPlanResponse(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void productPlanResponse(BaseResponse<ArrayList<ProductPlanItem>> response) {
        if (response.isSuccess()) {
            ArrayList<ProductPlanItem> items = response.getData();
            if (items != null && !items.isEmpty()) {
                ArrayList<PlanItemType> prepaids = new ArrayList<>();
                ArrayList<PlanItemType> postpaids = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {

                    Log.d("productPlanResponse", "productPlanResponse: ==>" + items.get(i).getPlanType());
                    // Plan types "0" and "2" go to Prepaid and every other value to Postpaid;
                    // within each group the server order is kept.
                    if (items.get(i).getPlanType().equals("0") || items.get(i).getPlanType().equals("2")) {
                        PlanItemType planItemType = new PlanItemType();
                        planItemType.setProductPlanItem(items.get(i));
                        planItemType.setTitle("Prepaid");
                        planItemType.setType(PlanItemType.Type.Child);
                        prepaids.add(planItemType);
                    } else {
                        PlanItemType planItemType = new PlanItemType();
                        planItemType.setProductPlanItem(items.get(i));
                        planItemType.setTitle("Postpaid");
                        planItemType.setType(PlanItemType.Type.Child);
                        postpaids.add(planItemType);
                    }
                }

                // A header goes to the front of a group only when that group has plans. For plan
                // types ["1","0","2"] the list becomes [Prepaid header, plan "0", plan "2",
                // Postpaid header, plan "1"].
                if (prepaids.size() > 0) {
                    PlanItemType head = new PlanItemType();
                    head.setProductPlanItem(null);
                    head.setTitle("Prepaid");
                    head.setType(PlanItemType.Type.Head);
                    prepaids.add(0, head);
                }
                if (postpaids.size() > 0) {
                    PlanItemType head = new PlanItemType();
                    head.setProductPlanItem(null);
                    head.setTitle("Postpaid");
                    head.setType(PlanItemType.Type.Head);
                    postpaids.add(0, head);
                }
                ArrayList<PlanItemType> joinedArrayList = new ArrayList<>();
                joinedArrayList.addAll(prepaids);
                joinedArrayList.addAll(postpaids);
                initPlansList(joinedArrayList);
                initOldData();
            } else {
                // A successful response with null or empty data shows a no-data text, built by
                // inserting the localized payment plan label.
                String paymentPlan = getString(R.string.payment_plan);
                String noData = String.format(getString(R.string.no_data), paymentPlan);
                loadingViewHolder.showMessage(noData);
            }
        } else {
            showWarningMessage(response.getMessage());
        }
    }


    /**
     * Restores the plan chosen earlier in this subscription flow. Any adapter selection is cleared
     * first so only that plan is marked. The next button is refreshed even when nothing was
     * chosen, which leaves it disabled.
     */
    private void initOldData() {
        SubscriptionActivity subscriptionActivity = (SubscriptionActivity) getActivity();
        if (subscriptionActivity != null) {
            currentSelectedPlanItem = subscriptionActivity.selectedProductPlanItem;
            if (currentSelectedPlanItem != null) {
                paymentPlanAdapter.clearAllSelected();
                paymentPlanAdapter.setCurrentSelected(currentSelectedPlanItem);
            }
            changeNextBtnBg();
        }
    }

    /**
     * The host sets this listener to receive the chosen plan when next is pressed; it may be left
     * null, and goToNext checks for that.
     */
    public OnPlanSelectListener getOnPlanSelectedListener() {
        return onPlanSelectedListener;
    }

    public void setOnPlanSelectedListener(OnPlanSelectListener onPlanSelectedListener) {
        this.onPlanSelectedListener = onPlanSelectedListener;
    }
}
