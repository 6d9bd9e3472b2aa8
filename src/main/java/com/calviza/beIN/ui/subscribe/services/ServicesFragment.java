/*
 * Shows the services available for one device in the chosen country, lets the user pick one, and
 * moves the subscription flow forward. onCreate reads the device and an update flag from the
 * arguments. onCreateView binds the views, logs an event chosen by whether a token is stored, and
 * takes the country from the host SubscriptionActivity. It then builds the list and starts a
 * ServiceLookup, which pull-to-refresh repeats. Adapter callbacks track the selection, which
 * enables Next. Next opens the summary when the activity holds a typed promo; otherwise it
 * notifies the listener and either pops back (update mode) or opens the payment plan.
 */
package com.calviza.beIN.ui.subscribe.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.api.ServiceLookup;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.plan.PaymentPlanFragment;
import com.calviza.beIN.ui.subscribe.summary.SummaryFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class ServicesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance when writing and by onCreate when reading.
     */
    private static final String ARG_IsForUpdate = "isForUpdate";
    private static final String ARG_DeviceItem = "DeviceItem";

    /**
     * The empty list handed to the adapter at construction; lookup results go to the adapter
     * through setServiceItems and are not stored in this field.
     */
    ArrayList<ServiceItem> serviceItems = new ArrayList<>();

    private LinearLayout root;
    private RecyclerView servicesListRecyclerView;
    private TextView title, backBtn, next;
    private LoadingViewHolder loadingViewHolder;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ServicesAdapter servicesAdapter;
    /**
     * The service picked in the adapter; null means nothing is picked, which keeps Next disabled.
     */
    private ServiceItem currentSelecteSErvice;
    private DeviceItem currentDeviceItem;
    private CountryLookupItem country;

    private boolean isForUpdate;
    /**
     * Optional caller callback, notified only on the payment-plan path in goToProductPlan and not
     * on the promo-summary path.
     */
    private OnServiceSelectListener onServiceSelectedListener;

    private ServiceLookup serviceLookup;

    private void findViews(View view) {
        servicesListRecyclerView = view.findViewById(R.id.services_list_recyclerView);
        title = view.findViewById(R.id.textView);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        root = view.findViewById(R.id.root);
        // The full-screen loading/message view wraps the root layout and is used while the list
        // has no rows.
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // The title is clickable, but onClick only acts on it for landscape tablets.
        title.setOnClickListener(this);
    }


    /**
     * Update mode: after Next, the fragment pops back to its caller instead of opening the payment
     * plan.
     */
    public static ServicesFragment newInstanceForUpdate(DeviceItem deviceItem) {
        return newInstance(deviceItem, true);
    }

    public static ServicesFragment newInstance(DeviceItem deviceItem) {
        return newInstance(deviceItem, false);
    }

    /**
     * Both public factories end here; the values go into the arguments Bundle so they are restored
     * when the system recreates the fragment.
     */
    private static ServicesFragment newInstance(DeviceItem deviceItem, boolean isForUpdate) {
        ServicesFragment fragment = new ServicesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DeviceItem, deviceItem);
        args.putBoolean(ARG_IsForUpdate, isForUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device argument is needed later, because getServices reads currentDeviceItem.getId()
        // without a null check.
        if (getArguments() != null) {
            currentDeviceItem = getArguments().getParcelable(ARG_DeviceItem);
            isForUpdate = getArguments().getBoolean(ARG_IsForUpdate);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        findViews(view);
        // A non-empty stored token logs the add-subscription event; an empty one logs the
        // subscribe event.
        if(!LocalStorageManager.getInstance().getToken().isEmpty())
        {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Services_Add_Subscription);

        }else {

            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Services_Subscribe_to_beIN);

        }

        // The cast requires a SubscriptionActivity host; a null country is handled in getServices
        // by sending an empty id.
        country = ((SubscriptionActivity) getActivity()).country;

        // The adapter must exist before getServices runs, since startLoading and stopLoading read
        // its item count.
        initServicesList();

        // Pull-to-refresh repeats the same lookup for the same device and country.
        swipeRefreshLayout.setOnRefreshListener(this::getServices);
        getServices();

        return view;
    }

    private void initServicesList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Landscape tablets get a two-column grid, and the adapter is told the same flag so it can
        // lay out rows to match.
        if (isLandscapeTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }
        servicesListRecyclerView.setLayoutManager(layoutManager);
        servicesAdapter = new ServicesAdapter(serviceItems, isLandscapeTablet());
        servicesListRecyclerView.setAdapter(servicesAdapter);

        // Each selection change from the adapter updates the held service and then re-evaluates
        // whether Next is enabled.
        servicesAdapter.setOnServiceSelectListener(new OnServiceSelectListener() {
            @Override
            public void onServiceSelected(ServiceItem service) {
                currentSelecteSErvice = service;

                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentSelecteSErvice = null;
                changeNextBtnBg();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks Services in the nav bar; any exception here is printed and swallowed.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Services);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next is enabled exactly when a service is selected.
     */
    private void changeNextBtnBg() {
        if (currentSelecteSErvice == null) {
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

            // On other layouts tapping the title does nothing.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();

            }

        } else if (v == next) {
            // A promo with a non-null promotion type already supplies the package, add-on and
            // plan, so the plan step is skipped.
            if (SubscriptionActivity.promoCodeData != null && SubscriptionActivity.promoCodeData.getPromotionType() != null) {
                goToSummary(SubscriptionActivity.promoCodeData);
            } else {
                goToProductPlan();

            }
        }
    }

    private void goToSummary(PromoCodeData promoCodeData) {

        // The summary gets the flag true, the promo's package, add-on and plan, and the current
        // device and selected service.
        switchContent(SummaryFragment.newInstance(true, promoCodeData.getPackageProduct(), promoCodeData.getAddonItem(), currentDeviceItem, currentSelecteSErvice, promoCodeData.getProductPlanItem()), SubscriptionActivity.container.getId(), true);
    }

    private void goToProductPlan() {
        // With no selection, pressing Next here does nothing.
        if (currentSelecteSErvice != null) {
            if (getOnServiceSelectedListener() != null) {
                getOnServiceSelectedListener().onServiceSelected(currentSelecteSErvice);

            }

            // In update mode, the caller has already been given the new service through the
            // listener, so going back returns to it.
            if (isForUpdate)
                getActivity().onBackPressed();
            else {

                // The payment plan step only needs the device id.
                switchContent(PaymentPlanFragment.newInstance(currentDeviceItem.getId()), SubscriptionActivity.container.getId(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the latest lookup before the fragment is destroyed.
        cancelTask(serviceLookup);
        super.onDestroy();
    }


    private void getServices() {
        // Offline: no request is made and no loading indicator is shown.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            String deviceId = currentDeviceItem.getId();

            // With no country chosen, the lookup is sent with an empty country id.
            String countryId = "";
            if (country != null) {
                countryId = country.getId();
            }

            // Each call replaces serviceLookup, so onDestroy only cancels the most recent request.
            serviceLookup = new ServiceLookup(countryId, deviceId);
            serviceLookup.setOnResponseListener(response -> {
                // The loading state is cleared first, so it ends for success, failure and null
                // responses alike.
                stopLoading();
                if (response != null && response.isSuccess()) {

                    // This local shadows the field of the same name; the field is left unchanged.
                    ArrayList<ServiceItem> serviceItems = response.getData();
                    if (serviceItems != null && !serviceItems.isEmpty()) {
                        servicesAdapter.setServiceItems(serviceItems);
                    } else {
                        // An empty or null result shows the no_data pattern formatted with the
                        // payments menu label.
                        String payments = getString(R.string.menu_payments);
                        String noData = getString(R.string.no_data);
                        String message = String.format(noData, payments);
                        loadingViewHolder.showMessage(message);
                    }

                } else {
                    // A null response only stops loading and shows no message.
                    if (response != null)
                        showWarningMessage(response.getMessage());
                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * Restores the selection kept in the activity: it clears every marked row, marks the kept
     * service, and then refreshes Next.
     */
    private void initOldData() {
        SubscriptionActivity subscriptionActivity = (SubscriptionActivity) getActivity();
        if (subscriptionActivity != null) {
            currentSelecteSErvice = subscriptionActivity.selectedServiceItem;
            if (currentSelecteSErvice != null) {
                servicesAdapter.clearAllSelected();
                servicesAdapter.setCurrentSelected(currentSelecteSErvice);
            }
            changeNextBtnBg();
        }
    }

    private boolean isAdaptersContainData() {
        return servicesAdapter.getItemCount() > 0;
    }

    /**
     * The swipe spinner is always turned off. The full-screen view is hidden only when the list is
     * still empty, which is the case in which startLoading showed it. The callback calls this
     * before setServiceItems, so a first load that returns rows still hides the view.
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
     * When rows are already shown, the swipe spinner is used so the list stays visible; otherwise
     * the full-screen loading view is used.
     */
    private void startLoading() {
        if (isAdaptersContainData()) {
            startRefreshing();
        } else
            loadingViewHolder.showLoadingView();
    }

    /**
     * Start and stop use the same 100 ms delay, so a quick response still posts "off" after "on"
     * and leaves the spinner off.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    public OnServiceSelectListener getOnServiceSelectedListener() {
        return onServiceSelectedListener;
    }

    public void setOnServiceSelectedListener(OnServiceSelectListener onServiceSelectedListener) {
        this.onServiceSelectedListener = onServiceSelectedListener;
    }
}
