/*
 * Runs the first step of a subscription flow. It fetches the products for the host activity's
 * country, sorts them into promotions, events and packages, shows each group in its own
 * RecyclerView, and lets the user pick one product. Each adapter's select listener clears the
 * selection in the other two adapters and stores the pick in currentSelectedProduct, which enables
 * the next button. A tap on next routes by product: products with getAlwaysDisplay set go through
 * a promo-code details lookup. Other products either return to the previous screen, when opened
 * for update, or look up add-ons and open the add-ons or device screen. Shared state sits in
 * SubscriptionActivity's static fields for the selected product, promo code and promo data, which
 * this fragment resets at several points.
 */
package com.calviza.beIN.ui.subscribe.packages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.AddOnLookup;
import com.calviza.beIN.api.ProductsLookup;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.api.v2.GetPromoCodeDetials;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.login.LoginActivity;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.promo.PromoCodeFragment;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.addons.AddOnsFragment;
import com.calviza.beIN.ui.subscribe.devices.DeviceFragment;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.summary.SummaryFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class PackagesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the update flag that onCreate reads back into
     * isForUpdate.
     */
    private static final String ARG_IsForUpdate = "isForUpdate";
    private TextView title;
    private FrameLayout root;
    private LoadingViewHolder loadingViewHolder;
    private LinearLayout dataContainer;
    private TextView packagesTitle;
    private TextView eventsTitle;
    private TextView promotions;
    private RecyclerView promotionsList_RecyclerView;
    private RecyclerView packagesList_RecyclerView;
    private RecyclerView eventsList_RecyclerView;
    private TextView backBtn;
    private TextView next;
    private ProductsLookup productsLookup;
    private PromotionsAdapter promotionsAdapter;
    private PackagesAdapter packagesAdapter;
    /**
     * The three product lists are the same instances handed to the adapters at construction.
     * initViewWithData clears and refills them on every product load.
     */
    private ArrayList<Product> promotionsList = new ArrayList<>();
    private ArrayList<Product> packagesList = new ArrayList<>();
    private ArrayList<Product> eventsList = new ArrayList<>();
    /**
     * Last product list received from the server. It is also passed to the promo-code child
     * fragment.
     */
    ArrayList<Product> data = new ArrayList<>();
    /**
     * The product picked in any of the three lists. Null means nothing is chosen, and
     * changeNextBtnBg then keeps next disabled.
     */
    private Product currentSelectedProduct;
    private AddOnLookup addOnLookup;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Optional outside listener. goToAddons calls it with the chosen product when next is tapped.
     */
    private OnProductSelectListener onProductSelectedListener;
    private PackagesAdapter eventsAdapter;
    private CountryLookupItem country;
    private PromoCodeFragment promoCodeFragment;

    /**
     * True when built through newInstanceForUpdate. A product without getAlwaysDisplay then goes
     * back with onBackPressed instead of fetching add-ons.
     */
    private boolean isForUpdate;
    private LoadingDialog loadingDialog;

    /**
     * Binds the views and wires the back and next clicks. It must run before the list setup
     * methods and getProducts, which use the fields set here. The title view is looked up only in
     * the landscape tablet layout, so on other layouts title stays null and every use of it is
     * guarded by the same isLandscapeTablet test.
     */
    private void findViews(View rootView) {
        if (isLandscapeTablet()) {
            title = rootView.findViewById(R.id.title);
            title.setText("");
        }
        // The promo-code form is a child fragment found by its layout id. It may be absent, hence
        // the null check before its type is set.
        promoCodeFragment = (PromoCodeFragment) getChildFragmentManager().findFragmentById(R.id.promo_code);
        if (promoCodeFragment != null)
            promoCodeFragment.setPromoCodeType(PromoCodeFragment.PromoCodeType.Packages_and_Add_Subscription);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        root = rootView.findViewById(R.id.container);
        loadingViewHolder = new LoadingViewHolder(root);
        dataContainer = rootView.findViewById(R.id.data_container);
        packagesTitle = rootView.findViewById(R.id.packages);
        eventsTitle = rootView.findViewById(R.id.events);
        promotions = rootView.findViewById(R.id.promotions);
        promotionsList_RecyclerView = rootView.findViewById(R.id.promotions_list);
        packagesList_RecyclerView = rootView.findViewById(R.id.packages_list);
        eventsList_RecyclerView = rootView.findViewById(R.id.events_list);
        backBtn = rootView.findViewById(R.id.back_btn);
        next = rootView.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        // The cast requires the host to be a SubscriptionActivity. If the cast or the nav bar
        // lookup throws, the exception is printed and the nav bar keeps its previous selection.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Packages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once from onCreateView and again on every pull to refresh. With no connection it only
     * calls noInternetConnection and starts no lookup. A missing country sends an empty id and an
     * empty ISO2. On success the product list replaces data, goes to the promo-code fragment and
     * is redrawn. On failure the server message is shown, and a null response only ends the
     * loading indicator.
     */
    private void getProducts() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            String id = country != null ? country.getId() : "";
            String iso2 = country != null ? country.getISO2() : "";
            productsLookup = new ProductsLookup(id, "", iso2);
            productsLookup.setOnResponseListener(response -> {
                // Loading is stopped before the response is examined, so a null or failed response
                // still clears the spinner or the full-screen loader.
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {

                        data = response.getData().getProducts();
                        // This call needs the promo-code child fragment found in findViews to be
                        // present.
                        promoCodeFragment.setProducts(data);
                        initViewWithData(data);

                    } else
                        showWarningMessage(response.getMessage());
                }
            });
        } else
            noInternetConnection();
    }

    @Override
    public void onDestroy() {
        // Both pending lookups are handed to cancelTask before the fragment is destroyed; either
        // may still be unset if its request was never started.
        cancelTask(addOnLookup);
        cancelTask(productsLookup);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared promo code is reset to empty each time this screen returns to the foreground,
        // for example after coming back from a later step.
        SubscriptionActivity.promoCode = "";
    }

    /**
     * Hides all six section views first, then shows only the sections that received products, so a
     * reload never leaves a stale section visible. Each product lands in exactly one list: the
     * promo flag is tested first, then entity type "7" for events, and everything else is a
     * package. For example, products marked promo, type "7" and type "3" give one promotion, one
     * event and one package. A null or empty list leaves every section hidden.
     */
    private void initViewWithData(ArrayList<Product> data) {
        packagesTitle.setVisibility(View.GONE);
        packagesList_RecyclerView.setVisibility(View.GONE);
        promotions.setVisibility(View.GONE);
        promotionsList_RecyclerView.setVisibility(View.GONE);
        eventsTitle.setVisibility(View.GONE);
        eventsList_RecyclerView.setVisibility(View.GONE);
        if (data == null || data.isEmpty()) {
            String packages = getString(R.string.packages);
            String message = getString(R.string.no_data);
            String.format(message, packages);
        } else {
            // The lists are cleared before refilling so that a pull to refresh replaces their
            // contents instead of appending to them.
            promotionsList.clear();
            packagesList.clear();
            eventsList.clear();
            for (int i = 0; i < data.size(); i++) {
                Product product = data.get(i);
                // The order of the tests matters: a promo product whose entity type is "7" goes to
                // promotions, not events.
                if (product.getIsPromo())
                    promotionsList.add(product);
                else if (product.getProductEntityTypeId()!=null && product.getProductEntityTypeId().equals("7"))
                    eventsList.add(product);
                else
                    packagesList.add(product);
            }
            if (!packagesList.isEmpty()) {
                packagesAdapter.setPackagesItems(packagesList);
                packagesTitle.setVisibility(View.VISIBLE);
                packagesList_RecyclerView.setVisibility(View.VISIBLE);
            } else {
                packagesTitle.setVisibility(View.GONE);
                packagesList_RecyclerView.setVisibility(View.GONE);
            }
            if (!eventsList.isEmpty()) {
                eventsAdapter.setPackagesItems(eventsList);
                eventsTitle.setVisibility(View.VISIBLE);
                eventsList_RecyclerView.setVisibility(View.VISIBLE);
            } else {
                eventsTitle.setVisibility(View.GONE);
                eventsList_RecyclerView.setVisibility(View.GONE);
            }
            if (!promotionsList.isEmpty()) {
                // Logs a promotions event chosen by whether a login token is stored: the
                // add-subscription event with a token, the subscribe event without. onCreateView
                // uses the same split for the packages event.
                if (!LocalStorageManager.getInstance().getToken().isEmpty())
                    EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Promotions_Add_Subscription);
                else
                    EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Promotions_Subscribe_to_beIN);
                promotionsAdapter.setPromotionItems(promotionsList);
                promotions.setVisibility(View.VISIBLE);
                promotionsList_RecyclerView.setVisibility(View.VISIBLE);
            } else {
                promotions.setVisibility(View.GONE);
                promotionsList_RecyclerView.setVisibility(View.GONE);
            }
            // On landscape tablets the screen title stands in for a section header. It reads
            // "packages" by default, and "events" when there are neither promotions nor packages;
            // in that case the events header is hidden because the title already names the
            // section.
            if (isLandscapeTablet()) {
                title.setText(R.string.packages);
                if (promotionsList.isEmpty())
                    packagesTitle.setVisibility(View.VISIBLE);
                if (promotionsList.isEmpty() && packagesList.isEmpty()){
                    title.setText(R.string.events);
                    eventsTitle.setVisibility(View.GONE);
                }
                title.setOnClickListener(view -> getActivity().onBackPressed());
            }
        }
    }

    private void initOldData() {
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();
        if (activity != null) {
            currentSelectedProduct = SubscriptionActivity.selectedProduct;
            activity.selectedAddonItem = null;
            activity.selectedDeviceItem = null;
            activity.selectedServiceItem = null;
            activity.selectedProductPlanItem = null;
            if (currentSelectedProduct != null) {
                promotionsAdapter.clearAllSelected();
                packagesAdapter.clearAllSelected();
                if (currentSelectedProduct.getIsPromo())
                    promotionsAdapter.setCurrentSelected(currentSelectedProduct);
                else
                    packagesAdapter.setCurrentSelected(currentSelectedProduct);
            }
            changeNextBtnBg();
        }
    }

    /**
     * Ends whichever indicator startLoading chose, using the same adapter test. The swipe spinner
     * is stopped in both cases, since a pull to refresh starts it on its own.
     */
    private void stopLoading() {
        if (isAdaptersContainData())
            stopRefreshing();
        else {
            stopRefreshing();
            loadingViewHolder.hideLoadingView();
            dataContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When all three adapters already hold items, only the swipe spinner is started and the lists
     * stay on screen. Otherwise the list container is hidden behind the full-screen loading view
     * until stopLoading reverses both steps.
     */
    private void startLoading() {
        if (isAdaptersContainData())
            startRefreshing();
        else {
            dataContainer.setVisibility(View.GONE);
            loadingViewHolder.showLoadingView();
        }
    }

    /**
     * Dismisses the last dialog made by startLoadingDialog or startAddonLoading, since both write
     * the same loadingDialog field.
     */
    private void stopLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Builds a new dialog on each call and shows it under the tag "loa". It is used while the
     * promo-code details request is pending.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    /**
     * True only when every one of the three adapters has at least one item. A load where any
     * section is empty, for example no events, counts as no data, so startLoading uses the
     * full-screen loader.
     */
    private boolean isAdaptersContainData() {
        return packagesAdapter.getItemCount() > 0
                && promotionsAdapter.getItemCount() > 0
                && eventsAdapter.getItemCount() > 0;
    }

    public PackagesFragment() {
        // Required empty public constructor
    }

    /**
     * Factory for the update case: the built fragment has isForUpdate set to true.
     */
    public static PackagesFragment newInstanceForUpdate() {
        return newInstance(true);

    }

    /**
     * Factory for a new subscription: the built fragment has isForUpdate set to false.
     */
    public static PackagesFragment newInstance() {
       return newInstance(false);

    }

    /**
     * The flag travels in the arguments bundle, which Android keeps across fragment re-creation,
     * and onCreate reads it back.
     */
    public static PackagesFragment newInstance(boolean isForUpdate) {
        PackagesFragment fragment = new PackagesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IsForUpdate, isForUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, isForUpdate keeps its default of false.
        if (getArguments() != null) {
            isForUpdate = getArguments().getBoolean(ARG_IsForUpdate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_packages, container, false);
        // Clears any promo data left from an earlier pass before the screen is built.
        SubscriptionActivity.promoCodeData = null;
        // Order matters: the views must exist before the three adapters are attached to them, and
        // the adapters must exist before getProducts fills them.
        findViews(rootView);
        initPackagesList();
        initPromotionsList();
        initEventsList();
        if (isLandscapeTablet()) {
            title.setOnClickListener(view -> getActivity().onBackPressed());
        }
        // Logs the packages screen event, split by whether a login token is stored: with a token
        // the add-subscription event, without one the subscribe event.
        if (!LocalStorageManager.getInstance().getToken().isEmpty())
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Packages_Add_Subscription);
        else
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Packages_Subscribe_to_beIN);
        // The country comes from the host activity, so this cast also requires a
        // SubscriptionActivity host.
        country = ((SubscriptionActivity) getActivity()).country;
        SubscriptionActivity.promoCodeData = null;
        if (promoCodeFragment != null) {
            // The promo-code form gets the country id only when there is a country and no active
            // user. A logged-in user or a missing country gets an empty id.
            if (country != null && !LocalStorageManager.getInstance().hasActiveUser())
                promoCodeFragment.setCountryId(country.getId());
            else promoCodeFragment.setCountryId("");
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pull to refresh reruns the same lookup. startLoading then shows only the swipe spinner
        // if every list already has data.
        swipeRefreshLayout.setOnRefreshListener(this::getProducts);
        getProducts();

        return rootView;
    }

    /**
     * Landscape tablets get a three-column grid; other layouts get a vertical list. Picking a
     * package clears and refreshes the promotions and events adapters, stores the pick, and clears
     * the activity's stored product. Deselecting only clears the pick and disables next, leaving
     * the other adapters as they are. initEventsList and initPromotionsList follow the same
     * pattern, each clearing the two adapters that are not its own.
     */
    private void initPackagesList() {
        LinearLayoutManager packagesLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.LayoutManager layoutManager = isLandscapeTablet() ? new GridLayoutManager(getActivity(), 3): packagesLayoutManager;
        packagesList_RecyclerView.setLayoutManager(layoutManager);
        packagesAdapter = new PackagesAdapter(getChildFragmentManager(), packagesList, isLandscapeTablet());
        packagesList_RecyclerView.setAdapter(packagesAdapter);
        packagesAdapter.setOnProductSelectListener(new OnProductSelectListener() {
            @Override
            public void onProductSelected(Product productItem) {
                promotionsAdapter.clearAllSelected();
                promotionsAdapter.notifyDataSetChanged();
                eventsAdapter.clearAllSelected();
                eventsAdapter.notifyDataSetChanged();
                currentSelectedProduct = productItem;
                // The activity's stored product is cleared on every fresh pick, so
                // currentSelectedProduct is the only record of the choice until next is tapped.
                SubscriptionActivity.selectedProduct = null;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentSelectedProduct = null;
                changeNextBtnBg();
            }
        });
    }

    /**
     * Sets up the events list the same way as the packages list, reusing PackagesAdapter. A pick
     * here clears the promotions and packages adapters.
     */
    private void initEventsList() {
        LinearLayoutManager eventsLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.LayoutManager layoutManager = isLandscapeTablet() ? new GridLayoutManager(getActivity(), 3): eventsLayoutManager;
        eventsList_RecyclerView.setLayoutManager(layoutManager);
        eventsAdapter = new PackagesAdapter(getChildFragmentManager(), eventsList, isLandscapeTablet());
        eventsList_RecyclerView.setAdapter(eventsAdapter);
        eventsAdapter.setOnProductSelectListener(new OnProductSelectListener() {
            @Override
            public void onProductSelected(Product productItem) {
                promotionsAdapter.clearAllSelected();
                promotionsAdapter.notifyDataSetChanged();
                packagesAdapter.clearAllSelected();
                packagesAdapter.notifyDataSetChanged();
                currentSelectedProduct = productItem;
                SubscriptionActivity.selectedProduct = null;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentSelectedProduct = null;
                changeNextBtnBg();
            }
        });
    }

    /**
     * Sets up the promotions list with PromotionsAdapter. A pick here clears the packages and
     * events adapters.
     */
    private void initPromotionsList() {
        LinearLayoutManager promotionsLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.LayoutManager layoutManager = isLandscapeTablet() ? new GridLayoutManager(getActivity(), 3): promotionsLayoutManager;
        promotionsList_RecyclerView.setLayoutManager(layoutManager);
        promotionsAdapter = new PromotionsAdapter(getChildFragmentManager(), promotionsList, isLandscapeTablet());
        promotionsList_RecyclerView.setAdapter(promotionsAdapter);
        promotionsAdapter.setOnProductSelectListener(new OnProductSelectListener() {
            @Override
            public void onProductSelected(Product productItem) {
                packagesAdapter.clearAllSelected();
                packagesAdapter.notifyDataSetChanged();
                eventsAdapter.clearAllSelected();
                eventsAdapter.notifyDataSetChanged();
                currentSelectedProduct = productItem;
                SubscriptionActivity.selectedProduct = null;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentSelectedProduct = null;
                changeNextBtnBg();
            }
        });
    }

    private void goToMain(String screen) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(MainActivity.TAG_Screen, screen);
        startActivity(intent);
    }

    /**
     * Without a stored login token, back opens the login screen as the root of a new task, because
     * CLEAR_TASK with NEW_TASK removes the existing stack, and then finishes this activity. With a
     * token it acts as a normal back press.
     */
    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            if (LocalStorageManager.getInstance().getToken().isEmpty()) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                getActivity().finish();
            } else
                getActivity().onBackPressed();
        } else if (view == next) {
            // The click listener is detached so a second tap cannot start a second lookup while
            // one is pending. It is reattached in the add-on and promo-code response handlers,
            // or at once when there is no connection.
            next.setOnClickListener(null);
            goToAddons();
        }
    }

    /**
     * Next is enabled exactly when a product is selected, and disabled otherwise.
     */
    private void changeNextBtnBg() {
        if (currentSelectedProduct == null)
            next.setEnabled(false);
        else next.setEnabled(true);
    }

    public OnProductSelectListener getOnProductSelectedListener() {
        return onProductSelectedListener;
    }

    public void setOnProductSelectedListener(OnProductSelectListener onProductSelectedListener) {
        this.onProductSelectedListener = onProductSelectedListener;
    }

    /**
     * Both spinner changes are posted with the same 100 ms delay through the view's queue, so a
     * start and a stop issued close together run in the order they were posted.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    /**
     * Requires currentSelectedProduct to be set, because its product id is sent with the country
     * id, or an empty id if there is no country. The next listener is reattached first in the
     * response handler, so the button works again whatever the outcome. A null response only
     * closes the dialog.
     */
    private void getAddOns() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startAddonLoading();
            String id = country != null ? country.getId() : "";
            addOnLookup = new AddOnLookup(id, currentSelectedProduct.getProductID());
            addOnLookup.setOnResponseListener(response -> {
                // Any exception thrown while handling the response is caught here, including the
                // wrapped one from handleGetAddOns, and the server message is shown if a response
                // exists.
                try {
                    next.setOnClickListener(this);
                    stopAddonLoading();
                    if (response != null) {
                        handleGetAddOns(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (response != null)
                        showWarningMessage(response.getMessage());
                }
            });
        } else {
            next.setOnClickListener(this);
            noInternetConnection();
        }
    }

    /**
     * On success, clears the activity's chosen add-on and then opens the next step in the
     * activity's shared container. An empty or null add-on list skips straight to the device
     * screen with the product id. Otherwise the add-ons screen gets the product and its add-ons.
     * On failure only the server message is shown.
     */
    private void handleGetAddOns(BaseResponse<ArrayList<AddonItem>> response) {
        if (response.isSuccess()) {
            ArrayList<AddonItem> addonItemArrayList = response.getData();
            try {
                SubscriptionActivity activity = (SubscriptionActivity) getActivity();
                if (activity != null) {
                    activity.selectedAddonItem = null;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (addonItemArrayList == null || addonItemArrayList.isEmpty())
                switchContent(DeviceFragment.newInstance(currentSelectedProduct.getProductID()), SubscriptionActivity.container.getId(), true);
            else
                switchContent(AddOnsFragment.newInstance(currentSelectedProduct, addonItemArrayList), SubscriptionActivity.container.getId(), true);
        } else
            showWarningMessage(response.getMessage());
    }

    /**
     * Closes the add-on lookup dialog. It shares the loadingDialog field with the promo-code
     * dialog.
     */
    private void stopAddonLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Shows a fresh loading dialog under the tag "loa" while the add-on lookup is pending.
     */
    private void startAddonLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    /**
     * Resets the shared promo code and promo data before routing, so the routing below starts with
     * no promo. The outside listener is told of the pick first. Products with getAlwaysDisplay go
     * through the promo-code lookup. Other products go back when opened for update, and otherwise
     * fetch add-ons.
     */
    private void goToAddons() {
        Log.d("SubscriptionActivity", "goToAddons:SubscriptionActivity.promoCodeData = "+ SubscriptionActivity.promoCode);
        Log.d("SubscriptionActivity", "goToAddons:SubscriptionActivity.promoCodeData = "+ SubscriptionActivity.promoCodeData);
        SubscriptionActivity.promoCode = "";
        SubscriptionActivity.promoCodeData = null;
        Log.d("SubscriptionActivity", "goToAddons:SubscriptionActivity.promoCodeData = "+ SubscriptionActivity.promoCode);
        Log.d("SubscriptionActivity", "goToAddons:SubscriptionActivity.promoCodeData = "+ SubscriptionActivity.promoCodeData);
        if (currentSelectedProduct != null) {
            if (getOnProductSelectedListener() != null) {
                getOnProductSelectedListener().onProductSelected(currentSelectedProduct);
            }
            if (currentSelectedProduct.getAlwaysDisplay()) {
                getPromoCodeDetails();
            } else {
                if (isForUpdate) {
                    getActivity().onBackPressed();
                } else {
                    getAddOns();
                }
            }
        }
    }

    /**
     * Asks the server for the promo details of the chosen product. The promotion type comes from
     * Packages_and_Add_Subscription and "0" is passed as the third argument. A missing country
     * sends a null id here, where the other lookups send an empty string. Only the first entry of
     * a non-empty result is used, and it is stored in SubscriptionActivity.promoCodeData before
     * the routing below.
     */
    private void getPromoCodeDetails() {
        startLoadingDialog();
        final String promotionType = PromoCodeFragment.PromoCodeType.Packages_and_Add_Subscription.getValue();
        final String productId = currentSelectedProduct.getProductID();
        String countryId = (country != null) ? country.getId() : null;
        GetPromoCodeDetials promoCodeDetials = GetPromoCodeDetials.newInstanceWithCountryId(countryId, promotionType, "0", productId);
        promoCodeDetials.setOnResponseListener(response -> {
            stopLoadingDialog();
            next.setOnClickListener(this);
            // The response is read without a null check, so this handler requires a non-null
            // response.
            if (response.isSuccess()) {
                ArrayList<PromoCodeData> promoCodeDataArrayList = response.getData();
                if (promoCodeDataArrayList != null && !promoCodeDataArrayList.isEmpty()){
                    PromoCodeData promoCodeData = promoCodeDataArrayList.get(0);
                    SubscriptionActivity.promoCodeData = promoCodeData;
                    // Only promotion types "1" and "4" are handled. "1" without error jumps
                    // straight to the summary, "4" without error fetches the add-ons, and either
                    // with an error shows its message. Any other type leaves the screen as is,
                    // with the button re-enabled. getPromotionType must not be null here.
                    if (promoCodeData.getPromotionType().equals("1") && !promoCodeData.getHasError())
                        goToSummary(promoCodeData);
                    else if (promoCodeData.getPromotionType().equals("1") && promoCodeData.getHasError())
                        showWarningMessage(promoCodeData.getErrorMessage());
                    else if (promoCodeData.getPromotionType().equals("4") && !promoCodeData.getHasError())
                        getAddOns();
                    else if (promoCodeData.getPromotionType().equals("4") && promoCodeData.getHasError())
                        showWarningMessage(promoCodeData.getErrorMessage());
                }
            } else
                showWarningMessage(response.getMessage());
        });
    }

    /**
     * Sets the shared promo code to "0" and opens the summary in the shared container. The summary
     * gets the package, add-on, device, service and plan items carried in the promo data. Nothing
     * happens once the fragment has no activity.
     */
    private void goToSummary(PromoCodeData promoCodeData) {
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();
        if (activity != null) {
            SubscriptionActivity.promoCode = "0";
            switchContent(SummaryFragment.newInstance(true, promoCodeData.getPackageProduct(), promoCodeData.getAddonItem(), promoCodeData.getDeviceItem(), promoCodeData.getServiceItem(), promoCodeData.getProductPlanItem()), SubscriptionActivity.container.getId(), true);
        }
    }

}
