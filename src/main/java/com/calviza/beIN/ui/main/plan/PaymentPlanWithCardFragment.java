/*
 * Shows the payment plans for a smart card and product, lets the user pick one, and opens the
 * summary screen for it. onCreate reads the arguments that newInstance stored, and onCreateView
 * builds the views, logs which screen opened the list and calls getPlans when a connection is
 * available. The response is split into prepaid and postpaid groups, each led by a header row, and
 * handed to a new adapter through initPlansList. The adapter's selection callbacks keep
 * currentSelectedPlanItem and the Next button's enabled state in step. Next passes that item, the
 * card id, the product and any promo code to SummaryWithCardFragment.
 */
package com.calviza.beIN.ui.main.plan;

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
import com.calviza.beIN.api.ProductPlanForSmartCard;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.summary.SummaryWithCardFragment;
import com.calviza.beIN.ui.subscribe.plan.OnPlanSelectListener;
import com.calviza.beIN.ui.subscribe.plan.PaymentPlanAdapter;
import com.calviza.beIN.ui.subscribe.plan.PlanItemType;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class PaymentPlanWithCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys: newInstance writes each value under one of these keys and onCreate reads it
     * back under the same key.
     */
    private static final String ARG_NUmberID = "NUmberID";
    private static final String ARG_Product = "producet";
    private static final String ARG_Screen = "screen";
    private static String ARG_PromoCode = "promo_code";
    /**
     * Request object for the latest plan load; getPlans replaces it on every call and onDestroy
     * hands it to cancelTask.
     */
    private ProductPlanForSmartCard productPlan;
    private RecyclerView plansListRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView backBtn;
    private TextView next;
    Product renewalPackageItem;
    private LinearLayout root;
    private LoadingViewHolder loadingViewHolder;
    private OnPlanWithCardSelectListener onPlanSelectedListener;
    private PaymentPlanAdapter paymentPlanAdapter;
    /**
     * Plan chosen in the adapter, or null when none is chosen; Next is enabled only while this is
     * non-null.
     */
    private ProductPlanItem currentSelectedPlanItem;
    /**
     * Rows shown in the list, with header and plan rows mixed; initPlansList reassigns it and the
     * grid span lookup reads it.
     */
    ArrayList<PlanItemType> productPlanItems = new ArrayList<>();

    private String smartCardId;
    private TextView title;

    private ScreenWithCard currentScreenWithCard;

    /**
     * Stays null when no promo code was passed; a non-empty value switches the summary to the
     * Promotions screen.
     */
    private String promoCode = null;

    public PaymentPlanWithCardFragment() {
    }

    private boolean isAdaptersContainData() {
        return paymentPlanAdapter.getItemCount() > 0;
    }

    /**
     * Ends either loading style: the refresh spinner is always stopped, and the full loading view
     * is hidden only if the list is still empty, which is the case in which startLoading showed
     * it.
     */
    private void stopLoading() {
        try {
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isAdaptersContainData())
            loadingViewHolder.hideLoadingView();
    }

    /**
     * Uses the pull-to-refresh spinner when rows are already shown, so they stay visible, and the
     * full loading view over an empty list.
     */
    private void startLoading() {
        if (isAdaptersContainData()) {
            startRefreshing();
        } else {
            loadingViewHolder.showLoadingView();
        }
    }

    private void stopRefreshing() {
        // The spinner state changes after 100 ms, posted to the layout's message queue rather than
        // applied at once.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    private void findViews(View paymentPlanView) {
        plansListRecyclerView = paymentPlanView.findViewById(R.id.plans_list_recycler_view);
        backBtn = paymentPlanView.findViewById(R.id.back_btn);
        next = paymentPlanView.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);

        // The loading view holder draws its loading view and messages inside this root layout.
        root = paymentPlanView.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = paymentPlanView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        title = paymentPlanView.findViewById(R.id.textView);
        title.setOnClickListener(this);


    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param screenWithCard the screen the plans are shown for.
     * @param smartCardId    the smart card id.
     * @return A new instance of fragment PaymentPlanWithCardFragment.
     */
    public static PaymentPlanWithCardFragment newInstance(ScreenWithCard screenWithCard, String smartCardId, Product renewalPackageItem) {
        return newInstance(screenWithCard, smartCardId, renewalPackageItem,null);
    }
    /**
     * A null promo code is stored as is, and onCreate reads it back as null.
     */
    public static PaymentPlanWithCardFragment newInstance(ScreenWithCard screenWithCard, String smartCardId, Product renewalPackageItem, String promoCode) {
        PaymentPlanWithCardFragment fragment = new PaymentPlanWithCardFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_Screen, screenWithCard);
        args.putString(ARG_NUmberID, smartCardId);
        args.putParcelable(ARG_Product, renewalPackageItem);
        args.putString(ARG_PromoCode,promoCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field read here keeps its default of null.
        if (getArguments() != null) {
            smartCardId = getArguments().getString(ARG_NUmberID);
            promoCode = getArguments().getString(ARG_PromoCode);
            renewalPackageItem = getArguments().getParcelable(ARG_Product);
            currentScreenWithCard = (ScreenWithCard) getArguments().getSerializable(ARG_Screen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View paymentPlanView = inflater.inflate(R.layout.fragment_payment_plan, container, false);

        findViews(paymentPlanView);

        // Binds an empty adapter first, so the list exists before any plans arrive and
        // isAdaptersContainData has an adapter to query.
        initPlansList(productPlanItems);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pull-to-refresh repeats the same plan request.
        swipeRefreshLayout.setOnRefreshListener(this::getPlans);


        // Logs which entry screen opened the plans list, with one case for each of the three
        // ScreenWithCard values.
        switch (currentScreenWithCard) {
            case Promotions:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Plan_Promotions);
                break;
            case Upgrade:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Plan_Upgrade);
                break;
            case RenewProducts:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Payment_Plan_Renew);
                break;


        }


        // Offline, no request is made and only noInternetConnection runs.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            getPlans();
        } else {
            noInternetConnection();
        }

        return paymentPlanView;
    }

    /**
     * Rebuilds the layout manager and adapter around the given list each time it is called; on a
     * landscape tablet a three-column grid is used instead of a single column.
     */
    private void initPlansList(ArrayList<PlanItemType> productPlanItems) {
        this.productPlanItems = productPlanItems;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        // Example: rows [Prepaid head, plan, plan, Postpaid head, plan] get spans
                        // 3, 1, 1, 3, 1, so each group starts on a new full-width row.
                        @Override
                        public int getSpanSize(int position) {

                            // header rows span the full grid width
                            if (PaymentPlanWithCardFragment.this.productPlanItems != null &&
                                    !PaymentPlanWithCardFragment.this.productPlanItems.isEmpty() &&
                                    PaymentPlanWithCardFragment.this.productPlanItems.get(position).getType() == PlanItemType.Type.Head)
                                return 3;

                            return 1;
                        }
                    }
            );
        }
        plansListRecyclerView.setLayoutManager(layoutManager);
        paymentPlanAdapter = new PaymentPlanAdapter(this.productPlanItems,isLandscapeTablet());
        plansListRecyclerView.setAdapter(paymentPlanAdapter);
        // Selecting or clearing a plan in the adapter updates the chosen item and the Next
        // button's enabled state.
        paymentPlanAdapter.setOnPlanSelectListener(new OnPlanSelectListener() {
            @Override
            public void onPlanSelected(ProductPlanItem item) {
                PaymentPlanWithCardFragment.this.currentSelectedPlanItem = item;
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
        } else
            next.setEnabled(true);
    }

    @Override
    public void onClick(View v) {

        // The title acts as a back button only on landscape tablets.
        if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == title) {
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (v == next) {
            goToNext();
        }
    }

    /**
     * Does nothing until a plan is selected. The listener, if one is set, is told of the choice
     * before the summary fragment replaces this one in the main container.
     */
    private void goToNext() {
        if (currentSelectedPlanItem != null) {

            if (getOnPlanSelectedListener() != null)
                getOnPlanSelectedListener().onPlanSelected(currentSelectedPlanItem);

            boolean ispromoCode = false;



            // A non-empty promo code overrides the screen type with Promotions, and the change
            // stays in the field for later Next taps.
            if (promoCode != null && !promoCode.isEmpty()) {
                currentScreenWithCard = ScreenWithCard.Promotions;
                ispromoCode = true;
            }

            switchContent(SummaryWithCardFragment.newInstance(currentScreenWithCard, smartCardId, renewalPackageItem, currentSelectedPlanItem, ispromoCode, promoCode), MainActivity.containerId, true);

        }
    }

    @Override
    public void onDestroy() {
        // Passes the current plan request to cancelTask before the fragment is destroyed.
        cancelTask(productPlan);
        super.onDestroy();
    }

    private void getPlans(){
        startLoading();
        // Each call creates a new request from the card id, product and promo code. Its listener
        // stops loading first and then handles a non-null response; any exception thrown while
        // handling it is caught and printed.
        productPlan = new ProductPlanForSmartCard(smartCardId, renewalPackageItem, promoCode);
        productPlan.setOnResponseListener(response -> {
            try {
                stopLoading();
                if (response != null)
                    productPlanForSmartCardResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void productPlanForSmartCardResponse(BaseResponse<ArrayList<ProductPlanItem>> response) {
        // A failed response shows its message as a warning; a successful one with no items shows
        // the formatted no-data message instead of a list.
        if (response.isSuccess()) {
            ArrayList<ProductPlanItem> listOfItems = response.getData();
            if (listOfItems == null || listOfItems.isEmpty()) {
                String about = getString(R.string.payment_plan);
                String noData = String.format(getString(R.string.no_data), about);
                loadingViewHolder.showMessage(noData);
            } else {
                ArrayList<PlanItemType> arrayListprepaid = new ArrayList<>();
                ArrayList<PlanItemType> arrayListpostpaid = new ArrayList<>();
                for (int i = 0; i < listOfItems.size(); i++) {
                    // Plan types "0" and "2" go to Prepaid and any other type goes to Postpaid.
                    // Example: types 1, 0, 3 give prepaid [0] and postpaid [1, 3].
                    if (!listOfItems.get(i).getPlanType().equals("0") && !listOfItems.get(i).getPlanType().equals("2")) {
                        PlanItemType Plan = new PlanItemType();
                        Plan.setProductPlanItem(listOfItems.get(i));
                        Plan.setTitle("Postpaid");
                        Plan.setType(PlanItemType.Type.Child);
                        arrayListpostpaid.add(Plan);

                    } else {
                        PlanItemType Plan = new PlanItemType();
                        Plan.setProductPlanItem(listOfItems.get(i));
                        Plan.setTitle("Prepaid");
                        Plan.setType(PlanItemType.Type.Child);
                        arrayListprepaid.add(Plan);
                    }

                }

                // A header row with no plan item is inserted at the front of each non-empty group,
                // so an empty group gets no header.
                if (arrayListprepaid.size() > 0) {
                    PlanItemType Plan = new PlanItemType();
                    Plan.setProductPlanItem(null);
                    Plan.setTitle("Prepaid");
                    Plan.setType(PlanItemType.Type.Head);
                    arrayListprepaid.add(0, Plan);
                }

                if (arrayListpostpaid.size() > 0) {
                    PlanItemType Plan = new PlanItemType();
                    Plan.setProductPlanItem(null);
                    Plan.setTitle("Postpaid");
                    Plan.setType(PlanItemType.Type.Head);
                    arrayListpostpaid.add(0, Plan);
                }
                // Prepaid rows always come before postpaid rows; with the example above the list
                // is Prepaid head, 0, Postpaid head, 1, 3.
                ArrayList<PlanItemType> planItemTypeArrayList = new ArrayList<>();
                planItemTypeArrayList.addAll(arrayListprepaid);
                planItemTypeArrayList.addAll(arrayListpostpaid);


                // The new adapter replaces the old one, so the stored selection is cleared and
                // Next is disabled to match.
                initPlansList(planItemTypeArrayList);
                currentSelectedPlanItem = null;
                changeNextBtnBg();
            }
        } else
            showWarningMessage(response.getMessage());
    }


    /**
     * Listener outside the fragment that goToNext tells of the selected plan; it may be null.
     */
    public OnPlanWithCardSelectListener getOnPlanSelectedListener() {
        return onPlanSelectedListener;
    }

    public void setOnPlanSelectedListener(OnPlanWithCardSelectListener onPlanSelectedListener) {
        this.onPlanSelectedListener = onPlanSelectedListener;
    }
}
