/*
 * Shows the signed-in user's subscriptions in a pull-to-refresh list, or forwards straight to an
 * action screen named by a string argument. When the view is created it wires the views and the
 * adapter, then either routes to the pending sub-screen or loads the list. Each load builds a
 * gift-status request and a subscriptions request, fills the adapter, and caches a successful
 * result. The add, gift and list-item buttons all go to an externally set click listener as a
 * string action name, and the adapter copies that listener once, when the view is built. Open
 * requests are cancelled in onDestroy.
 */
package com.calviza.beIN.ui.main.subscriptions;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.ChangeAutoRenewApi;
import com.calviza.beIN.api.GetUserSubscriptions;
import com.calviza.beIN.api.GiftStatusApi;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.LocalSmartCardIds;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;

public class SubscriptionsFragment extends BaseFragment implements View.OnClickListener {
    private LoadingDialog mLoadingDialog;
    private RecyclerView recyclerView;
    private SubscriptionsAdapter mAdapter;
    private GetUserSubscriptions subscriptions;
    private ImageView addBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHolder loadingViewHolder;
    private LinearLayout root;
    private ChangeAutoRenewApi changeAutoRenewApi;
    private GiftStatusApi giftStatusApi;
    private LinearLayout addBtn2;
    private TextView add_sub_btn;
    private TextView giftBtn;
    /**
     * Bundle key under which newInstance stores the pending sub-screen; onCreate reads it back
     * into SubScreen.
     */
    private static final String ARG_SubScreen = "subScreen";
    /**
     * Pending sub-screen name: a non-empty value makes the next load route to that screen instead
     * of showing the list, and it is reset to empty once handled.
     */
    private String SubScreen;

    /**
     * Receives every button action from this screen and its list items; while it is null, those
     * buttons do nothing.
     */
    private OnSubscriptionItemBtsClickListener onSubscriptionItemBtsClickListener;
    private com.calviza.beIN.ui.main.OnScreenOpenedListener onScreenOpenedListener;

    public com.calviza.beIN.ui.main.subscriptions.OnSubscriptionItemBtsClickListener getOnSubscriptionItemBtsClickListener() {
        return onSubscriptionItemBtsClickListener;
    }
     public com.calviza.beIN.ui.main.OnScreenOpenedListener getOnScreenOpenedListener() {
        return onScreenOpenedListener;
    }
    public void setOnScreenOpenedListener(com.calviza.beIN.ui.main.OnScreenOpenedListener onScreenOpenedListener) {
        this.onScreenOpenedListener = onScreenOpenedListener;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(getOnScreenOpenedListener() != null)
            getOnScreenOpenedListener().onScreenOpened(this);
    }
    public SubscriptionsFragment() {
        // Required empty public constructor
    }

    /**
     * An empty sub-screen makes onCreateView load the list directly.
     */
    public static SubscriptionsFragment newInstance() {
        return newInstance("");
    }
        /**
         * The value is kept in the arguments, so it survives re-creation of the fragment; for
         * example, newInstance("top_up") makes the first view open the top-up screen.
         */
        public static SubscriptionsFragment newInstance(String subScreen) {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
            Bundle args = new Bundle();
            args.putString(ARG_SubScreen, subScreen);
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            SubScreen = getArguments().getString(ARG_SubScreen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscriptions_det, container, false);

            // initView must run first, because it assigns swipeRefreshLayout and the other views
            // used below.
            initView(v);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pulling to refresh repeats the whole load, including the gift-status request.
        swipeRefreshLayout.setOnRefreshListener(this::getUserSubscribtions);
            // The adapter must exist before any load, because startLoading checks its item count.
            initSubscriptionList();

            if (SubScreen != null && !SubScreen.isEmpty()) {
                goToScreenFromPush();
            } else {
                getUserSubscribtions();
            }

        com.calviza.beIN.util.logs.EventLogHelper.getInstance(getActivity()).addLog(com.calviza.beIN.util.logs.EventLogContants.main);
        com.calviza.beIN.util.logs.EventLogHelper.getInstance(getActivity()).addLog(com.calviza.beIN.util.logs.EventLogContants.subscriptions);
        return v;
        }

    /**
     * Maps SubScreen to an action name and to the matching smart card details saved locally, then
     * passes a synthetic item to the click listener. For example, "pay_installments" takes the
     * top-up card id and number and sends "paymentDue". An unknown name leaves the card id empty,
     * so the method falls through to loading the list.
     */
    private void goToScreenFromPush() {
        String btnName = "AddSubscription";
        String smartCard = "";
        String packageName = "";
        String serial = "";
        LocalSmartCardIds localSmartCardIds = LocalStorageManager.getInstance().getLocalSmartCardIds();
        if (localSmartCardIds != null && getOnSubscriptionItemBtsClickListener() != null) {
            UserSubscriptionsItem userSubscriptionsItem = new UserSubscriptionsItem();
            if (SubScreen.equals("order_box_office")) {
                smartCard = localSmartCardIds.getBoxOfficeSmartCardId();
                btnName = "BoxOfficeFragment";
            } else if(SubScreen.equals("promotions_package")) {
                smartCard = localSmartCardIds.getPromotionsSmartCardId();
                btnName = "promotions";
            } else if (SubScreen.equals("renew_package")) {
                smartCard = localSmartCardIds.getRenewSmartCardId();
                btnName = "renew";
            } else if (SubScreen.equals("top_up") || SubScreen.equals("pay_installments")) {
                smartCard = localSmartCardIds.getTopUpSmartCardId();
                serial = localSmartCardIds.getTopUpSmartCardNumber();
                btnName = "top_up";
                if(SubScreen.equals("pay_installments"))
                    btnName = "paymentDue";
            } else if (SubScreen.equals("upgrade_package")) {
                smartCard = localSmartCardIds.getUpgradeSmartCardId();
                packageName = localSmartCardIds.getUpgradePackageName();
                btnName = "upgrade";
            }else if(SubScreen.equals("addons")) {
                smartCard = localSmartCardIds.getAddonSmartCardId();
                btnName = "Addon";
            }

            // The card id must be a real value; packageName and serial stay "" unless a branch
            // sets them, so only a stored null can fail those two checks.
            if(checkEmptyNullValue(smartCard)  && packageName != null && serial != null) {
                userSubscriptionsItem.setSmartCardId(smartCard);
                userSubscriptionsItem.setSmartCardNumber(serial);
                userSubscriptionsItem.setPackageName(packageName);
                getOnSubscriptionItemBtsClickListener().onButtonsClicked(btnName, userSubscriptionsItem);
            }else getUserSubscribtions();
            // Clearing both the field and the argument stops this routing from running again when
            // the list loads or the fragment is re-created.
            try {
                SubScreen = "";
                getArguments().remove(ARG_SubScreen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Clear the pending screen so the loaded list does not route back here again
            SubScreen = "";
            getUserSubscribtions();
        }

    }

    /**
     * True only for a non-empty string that is not the text "null" in any letter case; for
     * example, "NULL" gives false.
     */
    private boolean checkEmptyNullValue(String data) {
        return data != null && !data.isEmpty() && !data.equalsIgnoreCase("null");
    }

    /**
     * Finds the views and wires their clicks; the second add button is looked up only in the
     * landscape-tablet case.
     */
    private void initView(View v) {
            addBtn = v.findViewById(R.id.add_btn);
            add_sub_btn = v.findViewById(R.id.add_sub_btn);
            // Stays hidden until a load returns an empty list.
            add_sub_btn.setVisibility(View.GONE);
            swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
            recyclerView = v.findViewById(R.id.recycler_view);
            root = v.findViewById(R.id.root);
            loadingViewHolder = new LoadingViewHolder(root);
            addBtn.setOnClickListener(this);
            // Buying a gift is offered while the server's gift flag, refreshed with the list, is on.
            giftBtn = v.findViewById(R.id.gift_btn);
            giftBtn.setOnClickListener(this);
            showGiftBtn();

        if (isLandscapeTablet()) {
                addBtn2 = v.findViewById(R.id.add_btn_2);
                addBtn2.setOnClickListener(this);
            }
        }

    /**
     * The list starts empty; items arrive from handleUserSubscriptionList.
     */
    private void initSubscriptionList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SubscriptionsAdapter(new ArrayList<>());
        mAdapter.setOnSubscriptionItemBtsClickListener(onSubscriptionItemBtsClickListener);
        // Only a switch that is currently off asks the server to turn renewal on; tapping an item
        // that already renews does nothing.
        mAdapter.setOnClickOnChangeAutoRenewListener((position, autoRenewal, smartCardId) -> {
            if (!autoRenewal)
                changeAutoRenewal(smartCardId, position, true);
        });
        recyclerView.setAdapter(mAdapter);
        }

    /**
     * Shows a blocking dialog while the request is pending. On success it updates the item at
     * position, redraws, and reloads from the server. A null response only closes the dialog.
     */
    private void changeAutoRenewal(String smartCardId, int position, boolean autoRenewal) {
        startLoadingDialog();
        changeAutoRenewApi = new ChangeAutoRenewApi(smartCardId, "");
        changeAutoRenewApi.setOnResponseListener(response -> {
            stopLoadingDialog();
            if (response != null) {
                if (response.isSuccess()) {
                    showSuccessMessage(getString(R.string.auto_renewal_success_message));
                    // position is the adapter index reported with the click.
                    mAdapter.getSubscriptionItems().get(position).setAutoRenewal(autoRenewal);
                    mAdapter.notifyDataSetChanged();
                    getUserSubscribtions();
                } else {
                    showWarningMessage(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each field holds only the last request of its kind, since every load or toggle replaces
        // it.
        cancelTask(subscriptions);
        cancelTask(changeAutoRenewApi);
        cancelTask(giftStatusApi);
        super.onDestroy();
    }

    /**
     * With a connection, it shows the loading state and builds the gift-status and subscriptions
     * requests, each with its own response listener. Without one, it ends any refresh spinner and
     * shows the no-connection state.
     */
    private void getUserSubscribtions() {
            if (StaticMethods.isConnectionAvailable(getActivity())) {
                startLoading();
                giftStatusApi = new GiftStatusApi();
                // The response itself is ignored; showGiftBtn rereads the stored gift flag.
                giftStatusApi.setOnResponseListener(response -> showGiftBtn());
                subscriptions = new GetUserSubscriptions();
                subscriptions.setOnResponseListener(response -> {
                    try {
                        // The loader is stopped before the response is handled, so a list or
                        // message replaces it.
                        stopLoading();
                        if (response != null) {
                            handleUserSubscriptionList(response);
                            // The cached list is replaced only when a successful response arrives,
                            // so a failed call keeps the last saved copy.
                            if (response.isSuccess()) {
                                LocalStorageManager.getInstance().clearUserSubscriptions(getActivity());
                                LocalStorageManager.getInstance().saveUserSubscriptions(getActivity(), response.getData());
                            }
                        }
                    } catch (Exception e){
                        // Any exception in handling is printed and swallowed, which leaves the
                        // screen as it was.
                        e.printStackTrace();
                    }
                });
            } else {
                stopRefreshing();
                noInternetConnection();
            }
    }

    /**
     * Non-empty successful data fills the list, unless a sub-screen is still pending, in which
     * case routing runs again. Empty or null data shows a message in the loading view and reveals
     * the add button. On failure, an invalid token goes to onInvalidToken; any other failure shows
     * the server message.
     */
    private void handleUserSubscriptionList(BaseResponse<ArrayList<UserSubscriptionsItem>> response) {
        if (response.isSuccess()) {
            ArrayList<UserSubscriptionsItem> userSubscriptionsItems = response.getData();
            if (userSubscriptionsItems != null && !userSubscriptionsItems.isEmpty()) {

                if (SubScreen != null && !SubScreen.isEmpty())
                    goToScreenFromPush();
                else {
                    add_sub_btn.setVisibility(View.GONE);
                    mAdapter.setSubscriptionItems(getActivity(), userSubscriptionsItems);
                    try {
                        // Posting the scroll defers it until after the adapter's new items are
                        // handled, so the list opens at its first row.
                        recyclerView.post(() -> recyclerView.scrollToPosition(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                getString(R.string.menu_subscriptions);
                String msg = getString(R.string.no_subsccr);
                // Fixed text colour for the empty-list message.
                int color = Color.parseColor("#2b2932");
                loadingViewHolder.showMessageWithCustomColor(msg,color);
                add_sub_btn.setVisibility(View.VISIBLE);
            }
        } else {
            if (response.isInvalidToken()){
                onInvalidToken(response.getMessage());
            }
            else
                showWarningMessage(response.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // addBtn2 is assigned only on landscape tablets, so the check comes first. All three
        // buttons pass a null item.
        if (isLandscapeTablet() && v == addBtn2) {
            if (getOnSubscriptionItemBtsClickListener() != null)
                getOnSubscriptionItemBtsClickListener().onButtonsClicked("AddSubscription", null);
        } else if (v == addBtn) {
            if (getOnSubscriptionItemBtsClickListener() != null)
                getOnSubscriptionItemBtsClickListener().onButtonsClicked("AddSubscription", null);
        } else if (v == giftBtn) {
            if (getOnSubscriptionItemBtsClickListener() != null)
                getOnSubscriptionItemBtsClickListener().onButtonsClicked("Gifts", null);
        }
    }

    private void showGiftBtn() {
        // Visibility follows the locally stored flag, not the gift-status response.
        giftBtn.setVisibility(LocalStorageManager.getInstance().isGiftEnabled() ? View.VISIBLE : View.GONE);
    }

    private boolean isAdaptersContainData() {
     return mAdapter.getItemCount() > 0;
    }

    /**
     * The full-screen loader is shown only when the adapter was empty, so only that case hides it;
     * the swipe spinner is stopped either way.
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
     * With items on screen, a reload shows the swipe spinner over them; with none, it shows the
     * full-screen loader.
     */
    private void startLoading() {
        if (isAdaptersContainData())
            startRefreshing();
        else
            loadingViewHolder.showLoadingView();
    }

    private void stopRefreshing() {
        // postDelayed applies the change 100 ms later, on the view's thread.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    private void stopLoadingDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    private void startLoadingDialog() {
        // A new dialog is made on every call, and only the latest is kept for dismissal.
        mLoadingDialog = LoadingDialog.newInstance();
        mLoadingDialog.show(getFragmentManager(), "loa");
    }
    /**
     * Must be set before onCreateView, because initSubscriptionList copies the value into the
     * adapter then.
     */
    public void setOnSubscriptionItemBtsClickListener(OnSubscriptionItemBtsClickListener onSubscriptionItemBtsClickListener) {
        this.onSubscriptionItemBtsClickListener = onSubscriptionItemBtsClickListener;
    }
}
