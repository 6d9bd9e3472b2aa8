/*
 * Lists the add-ons of the chosen product and stores the one picked on the purchase activity
 * before moving to the device step. The list comes from the arguments when given, otherwise from
 * an AddOnLookup request keyed by the country id and product id, which swipe-to-refresh repeats.
 * Taps in the adapter update currentSelectedAddon, and showAddOns marks the earlier choice again
 * by product id whenever a list arrives. Next copies the choice to
 * SubscriptionActivity.selectedAddonItem and swaps in DeviceFragment for the same product.
 */
package com.calviza.beIN.ui.subscribe.addons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.AddOnLookup;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.devices.DeviceFragment;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;

/**
 * Subscription step that offers the add-ons of the chosen product. An add-on is optional: Next
 * goes on to the devices with the selected one, or with none. Opened with the list the packages
 * screen fetched, or (from the summary's edit button) with the product alone, when it fetches
 * the list itself.
 */
public class AddOnsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * ARG_AddOns may hold null when the screen is opened with the product alone, and that null
     * makes onCreateView fetch the list.
     */
    private static final String ARG_Product = "product";
    private static final String ARG_AddOns = "addOns";

    private Product product;
    private ArrayList<AddonItem> addonItems;
    /**
     * Starts as the activity's saved choice and reaches the activity again only when Next is
     * pressed, so Back discards a change made here.
     */
    private AddonItem currentSelectedAddon;
    private CountryLookupItem country;

    private LinearLayout root;
    private RecyclerView addOnsList;
    private TextView title, backBtn, next;
    private LoadingViewHolder loadingViewHolder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AddOnsAdapter addOnsAdapter;
    private AddOnLookup addOnLookup;

    public static Fragment newInstance(Product product) {
        // A null list is what makes this screen fetch its add-ons instead of showing a given list.
        return newInstance(product, null);
    }

    public static Fragment newInstance(Product product, ArrayList<AddonItem> addonItems) {
        AddOnsFragment fragment = new AddOnsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_Product, product);
        args.putParcelableArrayList(ARG_AddOns, addonItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = getArguments().getParcelable(ARG_Product);
            // Gets back the null stored by the one-argument newInstance, which onCreateView treats
            // as "fetch".
            addonItems = getArguments().getParcelableArrayList(ARG_AddOns);
        }
    }

    private void findViews(View view) {
        root = view.findViewById(R.id.root);
        addOnsList = view.findViewById(R.id.add_ons_list);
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
        View view = inflater.inflate(R.layout.fragment_add_ons, container, false);
        findViews(view);
        // The cast requires SubscriptionActivity as host; the country and the earlier add-on
        // choice are read from it.
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();
        country = activity.country;
        currentSelectedAddon = activity.selectedAddonItem;
        // Landscape tablets show three add-ons per row, other layouts a single column.
        RecyclerView.LayoutManager layoutManager = isLandscapeTablet()
                ? new GridLayoutManager(getActivity(), 3) : new LinearLayoutManager(getActivity());
        addOnsList.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled only through showAddOns.
        addOnsAdapter = new AddOnsAdapter(new ArrayList<>(), getChildFragmentManager(), isLandscapeTablet());
        addOnsList.setAdapter(addOnsAdapter);
        addOnsAdapter.setOnAddOnSelectListener(new OnAddOnSelectListener() {
            @Override
            public void onAddOnSelected(AddonItem addonItem) {
                currentSelectedAddon = addonItem;
            }

            @Override
            public void onNoSelection() {
                currentSelectedAddon = null;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this::getAddOns);
        // A list passed in is shown at once, with no request.
        if (addonItems != null)
            showAddOns(addonItems);
        else
            getAddOns();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failure reaching the step bar, such as a missing nav bar fragment or a different host
        // activity, is printed rather than thrown.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Packages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list with the add-on chosen before (if it is still offered) selected.
     */
    private void showAddOns(ArrayList<AddonItem> items) {
        // The earlier choice is matched by product id, not by object, because a fetched list holds
        // new objects. Example: earlier choice id "A", list ids "A" and "B": the first item is
        // marked and becomes the current choice; if "A" is absent, nothing is marked and the
        // choice becomes null. Items with a null id are never marked.
        addonItems = items;
        AddonItem previous = currentSelectedAddon;
        currentSelectedAddon = null;
        for (AddonItem item : items) {
            item.setSelected(previous != null && item.getProductID() != null && item.getProductID().equals(previous.getProductID()));
            if (item.isSelected())
                currentSelectedAddon = item;
        }
        addOnsAdapter.setAddonItems(items);
        // An empty list still goes to the adapter, and the message takes the list's place.
        if (items.isEmpty())
            loadingViewHolder.showMessage(getString(R.string.no_addones));
    }

    private void getAddOns() {
        // Offline, the refresh spinner is stopped and no request is sent.
        if (!StaticMethods.isConnectionAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(false);
            noInternetConnection();
            return;
        }
        // The full loading view appears only while nothing is shown; a refresh of a shown list
        // relies on the swipe spinner alone.
        if (addOnsAdapter.getItemCount() == 0)
            loadingViewHolder.showLoadingView();
        // Without a country, the lookup is sent with an empty country id.
        String countryId = country != null ? country.getId() : "";
        addOnLookup = new AddOnLookup(countryId, product.getProductID());
        addOnLookup.setOnResponseListener(response -> {
            swipeRefreshLayout.setRefreshing(false);
            loadingViewHolder.hideLoadingView();
            // A null response only hides the spinners and changes nothing else.
            if (response == null)
                return;
            // Success without data falls through to the warning with the response's message, as do
            // other failures that are not an invalid token.
            if (response.isSuccess() && response.getData() != null) {
                showAddOns(response.getData());
            } else if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == title) {
            // The title goes back only on landscape tablets; elsewhere a tap on it does nothing.
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (v == next) {
            ((SubscriptionActivity) getActivity()).selectedAddonItem = currentSelectedAddon;
            // The target id comes from the activity's static container view, so that view must be
            // set when Next is pressed.
            switchContent(DeviceFragment.newInstance(product.getProductID()), SubscriptionActivity.container.getId(), true);
        }
    }

    @Override
    public void onDestroy() {
        // The lookup, null if none was ever sent, is handed to cancelTask as the fragment is
        // destroyed.
        cancelTask(addOnLookup);
        super.onDestroy();
    }
}
