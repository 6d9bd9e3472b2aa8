/*
 * Lists the daily-pass products available for one smart card and add-on, lets the user pick them,
 * and then moves on to payment. onCreate reads the card id, the add-on item and the wallet flag
 * from the arguments. onCreateView builds the list and starts the product request, whose response
 * either fills DailyPassAdapter or shows a message. The adapter's selection callbacks store the
 * current product and enable the next button. Pressing next checks the connection, asks for
 * payment options for the adapter's selected ids, and on success replaces the content with
 * AddonsPaymentMethodFragment.
 */
package com.calviza.beIN.ui.main.daily;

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
import com.calviza.beIN.api.GetDailyPassProductDetails;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.api.PurchaseAddonsForSmartcard;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.DailyPassProduct;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.addons.AddonsPaymentMethodFragment;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class DailyPassFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Bundle keys shared by newInstance and onCreate; if a key changes here it must still match in
     * both places.
     */
    private static final String ARG_NUmber = "smart_card_number";
    private static final String ARG_NUmber_id = "smart_card_number_id";
    private static String ARG_AddonItem = "event_product_id";
    private static String ARG_PayFromWallet = "payfromwallet";
    /**
     * Backing list handed to DailyPassAdapter at construction; response data reaches the adapter
     * through setAddonItems, not by being added here.
     */
    ArrayList<DailyPassProduct> dailyPassProducts = new ArrayList<>();
    private String smartCardId;
    /**
     * Wallet flag from the arguments, forwarded unchanged to GetPaymentOptions and
     * AddonsPaymentMethodFragment.
     */
    private boolean PayFromWallet = false;
    private String NUmber = "";
    private RecyclerView dailyPassRecyclerView;
    private TextView title;
    private TextView backBtn, next;
    private LinearLayout root;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHolder loadingViewHolder;
    private GetDailyPassProductDetails getDailyPassProductDetails;
    private DailyPassAdapter dailyPassAdapter;
    private AddonItem addonItem;
    private LoadingDialog loadingDialog;
    private DailyPassSelectListener onAddOnSelectedListener;
    /**
     * Last product reported by the adapter's selection listener, or null after onNoSelection;
     * getPaymentOptions reads its entity type and changeNextBtnBg keys the next button on it.
     */
    private DailyPassProduct currentDailyPassProduct;
    private PurchaseAddonsForSmartcard purchaseAddonsForSmartcard;

    public DailyPassFragment() {
    }

    /**
     * Binds the views and registers this fragment as the click listener for back, next and title;
     * the LoadingViewHolder wraps root and shows the full-screen loading view and the empty-list
     * message.
     */
    private void findViews(View v) {
        dailyPassRecyclerView = v.findViewById(R.id.add_ons_list);
        title = v.findViewById(R.id.textView);
        backBtn = v.findViewById(R.id.back_btn);
        next = v.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        title.setOnClickListener(this);
        root = v.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    /**
     * Packs the card number, card id, add-on item (as a Parcelable) and wallet flag into the
     * arguments so they survive fragment recreation; onCreate unpacks them with the same keys.
     */
    public static DailyPassFragment newInstance(String NUmber, String NUmberId, AddonItem addonItem, boolean payFromWallet
    ) {
        DailyPassFragment fragment = new DailyPassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmber, NUmber);
        args.putString(ARG_NUmber_id, NUmberId);
        args.putParcelable(ARG_AddonItem, addonItem);
        args.putBoolean(ARG_PayFromWallet, payFromWallet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: an empty number, a null card id and
        // add-on item, and false for the wallet flag.
        if (getArguments() != null) {
            NUmber = getArguments().getString(ARG_NUmber);
            smartCardId = getArguments().getString(ARG_NUmber_id);
            addonItem = getArguments().getParcelable(ARG_AddonItem);
            PayFromWallet = getArguments().getBoolean(ARG_PayFromWallet);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_pass, container, false);
        findViews(view);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Add_Ons_DailyPass);
        // Pull-to-refresh reruns the same request as the initial load.
        swipeRefreshLayout.setOnRefreshListener(() -> getDailyPassProductDetails());
        // The adapter must exist before the request starts, because startListLoading reads its
        // item count.
        initProductsList();
        getDailyPassProductDetails();
        return view;
    }


    @Override
    public void onDestroy() {
        // Cancels both network tasks held by this fragment before the superclass teardown.
        cancelTask(getDailyPassProductDetails);
        cancelTask(purchaseAddonsForSmartcard);
        super.onDestroy();
    }

    /**
     * Without a connection only noInternetConnection runs and no loading state starts. Otherwise
     * the loading state is chosen first, then the request is built from this card id and the
     * add-on's product id. In the listener, loading stops before the response is handled, a null
     * response only stops loading, and exceptions during handling are printed and dropped.
     */
    private void getDailyPassProductDetails() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startListLoading();
            getDailyPassProductDetails = new GetDailyPassProductDetails(smartCardId, addonItem.getProductID());
            getDailyPassProductDetails.setOnResponseListener(response -> {
                stopListLoading();

                if (response != null) {
                    try {
                        handleDailyPassProducts(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * A successful, non-empty list goes to the adapter. A successful null or empty list shows the
     * no_Daily text through the loading holder. A failure either runs the invalid-token handling
     * or shows the server message as a warning.
     */
    private void handleDailyPassProducts(BaseResponse<ArrayList<DailyPassProduct>> response) {
        if (response.isSuccess()) {
            ArrayList<DailyPassProduct> dailyPassProduct = response.getData();

            if (dailyPassProduct != null && !dailyPassProduct.isEmpty()) {

                dailyPassAdapter.setAddonItems(dailyPassProduct);
            } else {
                try {
                    String noProducts = getString(R.string.no_Daily);

                    loadingViewHolder.showMessage(noProducts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        }
    }

    private boolean isAdaptersContainData() {
        return dailyPassAdapter.getItemCount() > 0;
    }

    /**
     * Runs before the response reaches the adapter, so it normally takes the same branch as
     * startListLoading: if items are already listed it stops the spinner, and if there are none it
     * hides the loading view.
     */
    private void stopListLoading() {
        if (isAdaptersContainData()) {
            stopRefreshing();
        } else {
            loadingViewHolder.hideLoadingView();
        }
    }

    /**
     * An empty list shows the full loading view. A list that already holds items keeps them
     * visible and shows the swipe spinner instead, for example on a refresh over 5 products.
     */
    private void startListLoading() {
        if (isAdaptersContainData()) {
            startRefreshing();
        } else {
            loadingViewHolder.showLoadingView();
        }
    }

    /**
     * Both spinner changes are posted with the same 100 ms delay, so a start followed by a stop
     * runs in the order posted.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    /**
     * Landscape tablets get a three-column grid and other devices a single vertical list; the same
     * flag goes to the adapter. The listener keeps currentDailyPassProduct in step with the
     * adapter's selection and refreshes the next button each time.
     */
    private void initProductsList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.LayoutManager layoutManager;
        if (isLandscapeTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = linearLayoutManager;
        }

        dailyPassRecyclerView.setLayoutManager(layoutManager);
        dailyPassAdapter = new DailyPassAdapter(dailyPassProducts, getChildFragmentManager(), isLandscapeTablet());
        dailyPassRecyclerView.setAdapter(dailyPassAdapter);
        dailyPassAdapter.setOnAddOn2SelectListener(new DailyPassSelectListener() {
            @Override
            public void onDailyPassSelected(DailyPassProduct dailyPassProduct) {
                currentDailyPassProduct = dailyPassProduct;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {
                currentDailyPassProduct = null;
                changeNextBtnBg();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            getActivity().onBackPressed();
        } else if (v == title) {
            // The title works as a back control only on landscape tablets; elsewhere tapping it
            // does nothing.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == next) {
            purchaseAddon();
        }

    }

    /**
     * Each call creates and shows a new dialog, and stopLoading dismisses only the most recent
     * one.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loading");
    }

    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the adapter's selected ids as a single string, together with the entity type of
     * currentDailyPassProduct, which must be non-null here; changeNextBtnBg enables next only
     * while a selection is recorded. The dialog closes before the response is handled, and a null
     * response only closes it.
     */
    private void getPaymentOptions() {
        startLoading();


        String dailyPassId = dailyPassAdapter.getAllSelctedIds();
        String entityType = currentDailyPassProduct.getEntityType();
        new GetPaymentOptions.Builder(smartCardId)
                .setDailyPassId(dailyPassId, entityType, PayFromWallet)
                .setOnResponseListener(response -> {
                    try {
                        stopLoading();

                        if (response != null) {
                            handlePaymentOptions(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Navigation happens only on a successful response with data. The next fragment receives the
     * card id, the payment options, the add-on item, every product selected in the adapter and the
     * wallet flag. A success with null data does nothing further.
     */
    private void handlePaymentOptions(BaseResponse<PaymentOptions> response) {
        if (response.isSuccess()) {
            PaymentOptions paymentOptions = response.getData();

            if (paymentOptions != null) {
                // This local list is the adapter's current selection, not the dailyPassProducts
                // field it shadows.
                ArrayList<DailyPassProduct> dailyPassProducts = dailyPassAdapter.getAllSelctedItems();
                switchContent(AddonsPaymentMethodFragment.newInstanceWithDailyPass(smartCardId, paymentOptions, addonItem, dailyPassProducts, PayFromWallet), MainActivity.containerId, true);
            }

        } else {
            if (response.isInvalidToken()) {
                onInvalidToken(response.getMessage());
            } else {
                showWarningMessage(response.getMessage());
            }
        }
    }


    /**
     * The connection check comes before any dialog or request.
     */
    private void purchaseAddon() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            getPaymentOptions();
        } else {
            noInternetConnection();
        }
    }


    /**
     * Only the enabled state changes: next is enabled exactly while a product is selected.
     */
    private void changeNextBtnBg() {
        if (currentDailyPassProduct == null) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }
    }

    /**
     * Holds a selection listener supplied from outside; it is separate from the listener that
     * initProductsList sets on the adapter.
     */
    public DailyPassSelectListener getOnAddOnSelectedListener() {
        return onAddOnSelectedListener;
    }

    public void setOnAddOnSelectedListener(DailyPassSelectListener onAddOnSelectedListener) {
        this.onAddOnSelectedListener = onAddOnSelectedListener;
    }
}
