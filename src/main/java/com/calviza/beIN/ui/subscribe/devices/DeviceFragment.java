/*
 * Runs the device step of a subscription: it loads the receivers for the product and the
 * activity's country, lets the user pick one and passes it on to ServicesFragment. The host must
 * be SubscriptionActivity. onCreateView reads the country and any earlier choice from it, and Next
 * writes the choice back to it. currentSelectedDevice is the shared state: the adapter's listener
 * and getDevices change it, and changeNextBtnBg enables Next from it. getDevices runs at start and
 * on each swipe refresh, and onDestroy cancels the lookup it last made.
 */
package com.calviza.beIN.ui.subscribe.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.DeviceLookup;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.services.ServicesFragment;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;

/**
 * Subscription step that lists the receivers offered with the chosen product. The user picks one,
 * which the activity keeps, and moves on to the services for it.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the product id, read in onCreate.
     */
    private static final String ARG_ProductId = "productId";

    private String productId;
    private CountryLookupItem country;
    /**
     * The device chosen on this screen, or null for none; Next is enabled only while it is set.
     */
    private DeviceItem currentSelectedDevice;

    private LinearLayout root;
    private RecyclerView devicesList;
    private TextView title, backBtn, next;
    private LoadingViewHolder loadingViewHolder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DevicesAdapter devicesAdapter;
    private DeviceLookup deviceLookup;

    public static DeviceFragment newInstance(String productId) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ProductId, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, productId stays null and is passed to the lookup that way.
        if (getArguments() != null)
            productId = getArguments().getString(ARG_ProductId);
    }

    private void findViews(View view) {
        root = view.findViewById(R.id.root);
        devicesList = view.findViewById(R.id.devices_list);
        title = view.findViewById(R.id.textView);
        backBtn = view.findViewById(R.id.back_btn);
        next = view.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        title.setOnClickListener(this);
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        findViews(view);
        // Casts the host; any other activity type throws ClassCastException here.
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();
        country = activity.country;
        // A device chosen before (the summary's edit button comes back here) stays chosen.
        currentSelectedDevice = activity.selectedDeviceItem;
        devicesAdapter = new DevicesAdapter(new ArrayList<>());
        devicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        devicesList.setAdapter(devicesAdapter);
        // Keeps currentSelectedDevice and the Next button in step with taps on the list.
        devicesAdapter.setOnDeviceSelectListener(new OnDeviceSelectListener() {
            @Override
            public void onDeviceSelected(DeviceItem deviceItem) {
                currentSelectedDevice = deviceItem;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentSelectedDevice = null;
                changeNextBtnBg();
            }
        });
        // Sets Next before loading: it is enabled only when an earlier choice was carried over.
        changeNextBtnBg();
        swipeRefreshLayout.setOnRefreshListener(this::getDevices);
        getDevices();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the Services segment of the activity's nav bar; a failure there is only logged, so
        // the screen still opens.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Services);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDevices() {
        // When offline, stops the refresh spinner and shows the no-connection message without
        // building a lookup.
        if (!StaticMethods.isConnectionAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(false);
            noInternetConnection();
            return;
        }
        // The full-screen loading view appears only while the list is empty; on a refresh with
        // rows shown, the swipe spinner alone shows progress.
        if (devicesAdapter.getItemCount() == 0)
            loadingViewHolder.showLoadingView();
        String countryId = country != null ? country.getId() : "";
        deviceLookup = new DeviceLookup(countryId, productId);
        deviceLookup.setOnResponseListener(response -> {
            // Both progress indicators are cleared before any outcome is handled, even for a null
            // response, so neither is left showing.
            swipeRefreshLayout.setRefreshing(false);
            loadingViewHolder.hideLoadingView();
            if (response == null)
                return;
            if (response.isSuccess()) {
                ArrayList<DeviceItem> devices = response.getData();
                // Missing or empty data shows the no-data message and leaves the list as it was.
                if (devices == null || devices.isEmpty()) {
                    loadingViewHolder.showMessage(String.format(getString(R.string.no_data), getString(R.string.device)));
                    return;
                }
                // The reloaded list holds new items, so the earlier choice is reapplied by id. If
                // the new list lacks it, the choice is dropped and Next is disabled.
                devicesAdapter.setDeviceItems(devices);
                if (currentSelectedDevice != null && !devicesAdapter.setCurrentSelected(currentSelectedDevice))
                    currentSelectedDevice = null;
                changeNextBtnBg();
            } else if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        });
    }

    private void changeNextBtnBg() {
        next.setEnabled(currentSelectedDevice != null);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == title) {
            // The title acts as a back button only on a landscape tablet.
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (v == next && currentSelectedDevice != null) {
            ((SubscriptionActivity) getActivity()).selectedDeviceItem = currentSelectedDevice;
            switchContent(ServicesFragment.newInstance(currentSelectedDevice), SubscriptionActivity.container.getId(), true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the lookup made by the last getDevices call before the fragment goes away.
        cancelTask(deviceLookup);
        super.onDestroy();
    }
}
