/*
 * Loads the list of gifts, lets the user pick one and then moves on to the friend information
 * screen with that gift. onCreateView builds the views and an adapter with no data, clears any
 * earlier selection and requests the list. Each successful response, including those from
 * swipe-to-refresh, rebuilds the adapter in initGiftListAdapter. That rebuild restores the gift
 * held in MainActivity.currentSelectedGift by matching IDs. The adapter's listener keeps
 * currentGift, MainActivity.currentSelectedGift and the Next button's enabled state in step with
 * the selection. Next looks up country codes before switching screens, and hands on the
 * CreateGiftData given to newInstanceFroUpdate.
 */
package com.calviza.beIN.ui.main.gift.list;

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
import com.calviza.beIN.api.CountryCodesLookup;
import com.calviza.beIN.api.GiftsListData;
import com.calviza.beIN.api.v2.GetGiftsApi;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CreateGiftData;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.gift.friendinfo.FriendsInfoFragment;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavBarFragmentForGift;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavItemGifts;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class GiftsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Bundle keys shared by the factory methods and onCreate.
     */
    private static String ARG_Action = "Action";
    private static String ARG_Upate_CreateGiftData = "CreateGiftData";

    private GiftAdapter giftAdapter;


    private TextView title, backBtn, nextBtn;
    private RecyclerView giftsList_RecyclerView;
    private LinearLayout root;
    /**
     * The gift handed to FriendsInfoFragment. It is set when the user selects a gift or when a
     * saved selection is restored.
     */
    private Gift currentGift;
    private LoadingViewHolder loadingViewHolder;

    /**
     * Null until the first successful response. The adapter is built over this same list object.
     */
    private ArrayList<Gift> giftList;
    /**
     * Stays null for instances made with newInstance, because Bundle.getParcelable returns null
     * for a missing key.
     */
    private CreateGiftData createGiftDataForUpdate;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Action currentAction;


    private GetGiftsApi getGiftsApi;
    private CountryCodesLookup countryCodesLookup;



    /**
     * Only Action.New is stored, so this screen starts without any CreateGiftData.
     */
    public static GiftsFragment newInstance() {
        GiftsFragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Action, Action.New);

        fragment.setArguments(args);
        return fragment;
    }


    public static GiftsFragment newInstanceFroUpdate(CreateGiftData createGiftData) {
        GiftsFragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Action, Action.ForUpdate);
        args.putParcelable(ARG_Upate_CreateGiftData, createGiftData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentAction = (Action) getArguments().getSerializable(ARG_Action);
            createGiftDataForUpdate = getArguments().getParcelable(ARG_Upate_CreateGiftData);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
        // The adapter exists before any data arrives, holding a null list, so startLoading can
        // already ask it for its item count.
        initView(view);
        initGiftListAdapter();
        // Clears flags on the current list and drops the app-wide selection, so the screen opens
        // with nothing chosen and Next stays disabled until a gift is picked.
        giftAdapter.clearAllSelected();
        MainActivity.currentSelectedGift = null;
        nextBtn.setEnabled(false);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Gifts_Packages);
        swipeRefreshLayout.setOnRefreshListener(this::getGiftList);
        getGiftList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Shows loading, then on a successful lookup opens FriendsInfoFragment with the chosen gift,
     * the update data (null for a new gift) and the returned codes. A failed response shows its
     * message, and a null response is ignored.
     */
    private void goToFriendInfo() {

        startLoading();
        countryCodesLookup = new CountryCodesLookup();
        countryCodesLookup.setOnResponseListener(response -> {
            stopLoading();
            if (response != null) {
                if (response.isSuccess()) {
                    switchContent(FriendsInfoFragment.newInstance(currentGift, createGiftDataForUpdate, response.getData()), MainActivity.containerId, true);
                } else {
                    showWarningMessage(response.getMessage());
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        // Cancels in-flight requests so their callbacks do not reach a destroyed view.
        cancelTask(getGiftsApi);
        cancelTask(countryCodesLookup);
        super.onDestroy();
    }

    /**
     * Without a connection no request is made. Otherwise loading is shown first, and the callback
     * stops it before handling the data, so stopLoading still sees the old item count. On the
     * first load, for example, the adapter is empty, so the full-screen loading view is hidden and
     * then the list is filled.
     */
    private void getGiftList() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            getGiftsApi = new GetGiftsApi();
            getGiftsApi.setOnResponseListener(response -> {
                try {
                    stopLoading();
                    if (response != null) {
                        handleGiftListResponse(response);
                    }
                } catch (Exception e) {
                    // Any exception raised while handling the response is printed and goes no
                    // further.
                    e.printStackTrace();
                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * On success the adapter is rebuilt rather than updated with setGifts.
     */
    private void handleGiftListResponse(BaseResponse<GiftsListData> response) {
        if (response != null) {
            if (response.isSuccess()) {
                // response.getData() must be non-null for a successful response.
                giftList = response.getData().getGifts();
                initGiftListAdapter();
            } else {
                showWarningMessage(response.getMessage());
            }
        }
    }

    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // The nav bar is a child fragment declared in the layout; when present, it is told to mark
        // the gifts tab.
        NavBarFragmentForGift frag = (NavBarFragmentForGift)
                getChildFragmentManager().findFragmentById(R.id.NavBarFragmentForGift);

        if (frag != null) {

            frag.setCurrentSelectedView(NavItemGifts.Gifts);

        }
        root = view.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);

        giftsList_RecyclerView = view.findViewById(R.id.gifts_list);
        title = view.findViewById(R.id.textView);
        backBtn = view.findViewById(R.id.back_btn);
        nextBtn = view.findViewById(R.id.next);
        nextBtn.setText(R.string.next);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        title.setOnClickListener(this);

    }


    /**
     * Landscape tablets get a three-column grid, matching the adapter's tablet rows; other devices
     * get a vertical list.
     */
    private void initGiftListAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }
        giftsList_RecyclerView.setLayoutManager(layoutManager);
        // A loaded but empty list shows the no-gifts message; a null list, before loading, shows
        // nothing.
        if (giftList != null && giftList.isEmpty()) {
            loadingViewHolder.showMessage(getString(R.string.no_giftes));
        }
        // Each call builds a new adapter over giftList, with dialogs shown on the parent fragment
        // manager.
        giftAdapter = new GiftAdapter(getParentFragmentManager(), this.giftList, isLandscapeTablet());
        giftsList_RecyclerView.setAdapter(giftAdapter);
        if (giftList != null ) {
            // Restores a selection kept in MainActivity by matching getId, for example after
            // swipe-to-refresh replaces the list with new objects. The adapter then matches on
            // product ID.
            if (MainActivity.currentSelectedGift != null) {
            for (int i = 0; i < giftList.size(); i++) {
                Gift g = giftList.get(i);

                    currentGift= MainActivity.currentSelectedGift;
                    if (currentGift.getId().equals(g.getId())) {
                        giftAdapter.setCurrentSelected(g);
                        nextBtn.setEnabled(true);
                        break;
                    }

            }

            }
        }


        // Keeps Next enabled only while a gift is selected, and mirrors the selection in
        // MainActivity.
        giftAdapter.setOnGiftSelectListener(new GiftAdapter.OnGiftSelectListener() {
            @Override
            public void onGiftSelected(Gift currentSelectedGift) {
                currentGift = currentSelectedGift;
                MainActivity.currentSelectedGift = currentGift;
                nextBtn.setEnabled(true);


            }

            @Override
            public void onNoSelection() {
                // currentGift is left as it was; Next is disabled instead.
                MainActivity.currentSelectedGift = null;
                nextBtn.setEnabled(false);

            }
        });


    }


    @Override
    public void onClick(View v) {
        // Next leads on, the title goes back only on landscape tablets, and the back button always
        // goes back.
        if (v == nextBtn) {
            goToFriendInfo();
        } else if (v == title) {
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == backBtn) {
            getActivity().onBackPressed();
        }


    }


    public enum Action {
        ForUpdate,
        New
    }

    /**
     * Decides between the swipe spinner and the full-screen loading view below.
     */
    private boolean isAdaptersContainData() {
        return giftAdapter.getItemCount() > 0;
    }


    /**
     * The spinner is always stopped. The full-screen loading view is hidden only when the list is
     * empty, since startLoading shows it only then.
     */
    private void stopLoading() {
        stopRefreshing();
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

    private void stopRefreshing() {
        // Posted with the same 100 ms delay as startRefreshing, so a stop runs after a start that
        // was posted just before it.
        swipeRefreshLayout.postDelayed(() -> {
            try {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }
}
