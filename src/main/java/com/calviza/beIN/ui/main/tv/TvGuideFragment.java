/*
 * Shows a week of TV listings: a day strip, an hour strip and a channel list filtered by tab, live
 * switch, hour and date. Picking a day fetches channels for that date through GetBeINChannelsApi
 * and builds a new ChannelsAdapter, while picking an hour or a tab, or toggling the switch, only
 * refilters the loaded list through updateFilter. The selected date, hour index and tab live in
 * fields, so every reload and refilter uses the latest choices. While a request is pending, the
 * list container is hidden behind the loading view.
 */
package com.calviza.beIN.ui.main.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetBeINChannelsApi;
import com.calviza.beIN.api.tv.Channel;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.main.OnScreenOpenedListener;
import com.calviza.beIN.ui.main.tv.adapters.ChannelsAdapter;
import com.calviza.beIN.ui.main.tv.adapters.DaysAdapter;
import com.calviza.beIN.ui.main.tv.adapters.TimesAdapter;

import java.util.ArrayList;
import java.util.Date;

public class TvGuideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Date sent with each channel request and handed to the filter; it is replaced when the user
     * taps a day.
     */
    private Date currentSelectedDate = new Date();
    private View mainContainer;
    /**
     * Tab chosen by the two radio buttons; it is kept in currrentSelectedTab so that a reload
     * reapplies it.
     */
    enum Tabs {
        Sports,
        Entertainment
    }
    private LinearLayout root;
    private RadioButton firsBtn;
    private RadioButton secondBtn;
    private RecyclerView daysRecyclerView;
    private RecyclerView timesRecyclerView;
    private RecyclerView channelsRecyclerView;
    private GetBeINChannelsApi getBeINChannelsApi;
    private LoadingViewHolder loadingViewHolder;
    private ArrayList<Channel> channels;
    private Tabs currrentSelectedTab = Tabs.Sports;
    private ChannelsAdapter channelsAdapter;
    /**
     * Hour index from 0 to 23, used by the filter as its start hour; TimesAdapter positions equal
     * hours, so a position can be stored as is.
     */
    private int currentSelectedTime = 0;
    private SwitchCompat isLiveSwitch;

    public static TvGuideFragment newInstance() {
        return new TvGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_guide, container, false);
        // The views and both strips must exist before the request starts, because its response
        // touches mainContainer and reads currentSelectedTime, which initTimesAdapter sets.
        initView(view);
        initDaysAdapter();
        initTimesAdapter();
        getBeINChannelsApi();
        return view;
    }

    /**
     * Starts a fresh channel request for currentSelectedDate and keeps the list hidden behind the
     * loading view until it answers.
     */
    private void getBeINChannelsApi() {
        mainContainer.setVisibility(View.GONE);
        startLoading();
        // Asks a request that is still pending to cancel, so a quick run of day taps leaves only
        // one request that matters.
        if (getBeINChannelsApi != null) {
            getBeINChannelsApi.cancel(false);
        }
        GetBeINChannelsApi api = new GetBeINChannelsApi(currentSelectedDate);
        getBeINChannelsApi = api;
        getBeINChannelsApi.setOnResponseListener((response) -> {
            // Only the newest request may update the screen.
            if (api != getBeINChannelsApi) {
                return;
            }
            stopLoading();
            mainContainer.setVisibility(View.VISIBLE);
            // On success, a new adapter is built from the data and the current tab is reapplied,
            // which filters it by category, live switch, hour and date.
            if (response != null && response.isSuccess()) {
                channels = response.getData();
                initChannelsAdapter(channels);
                if (currrentSelectedTab == Tabs.Sports) {
                    goToSports();
                } else {
                    goEntertainment();
                }
            } else {
                // A null or failed response leaves channelsAdapter as it was and shows this
                // message.
                loadingViewHolder.showMessage("No TV Channels to show");
            }
        });
    }

    private void initDaysAdapter() {
        DaysAdapter daysAdapter = new DaysAdapter((BaseActivity) getActivity(), isLandscapeTablet());
        // A tapped day replaces the date and refetches, because each request asks for channels of
        // one date only.
        daysAdapter.setOnDaySelectListener(currentSelectedDate -> {
            this.currentSelectedDate = currentSelectedDate;
            getBeINChannelsApi();
        });
        // Seven columns put all seven of DaysAdapter's days on one row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        daysRecyclerView.setLayoutManager(layoutManager);
        daysRecyclerView.setAdapter(daysAdapter);
    }

    private void initTimesAdapter() {
        TimesAdapter timesAdapter = new TimesAdapter();
        // An hour tap only refilters the channels already loaded; no new request is made.
        timesAdapter.setOnTimeSelectListener(selectedTime -> {
            currentSelectedTime = selectedTime;
            updateFilter();
        });
        // Starts at the current hour so that the first filter matches the hour the strip
        // highlights.
        currentSelectedTime = timesAdapter.firstTimeSelectedPosition;
        int firstTimeSelectedPosition = timesAdapter.firstTimeSelectedPosition;
        // Past the second hour, scroll two items beyond the current hour
        if (currentSelectedTime > 2) {
            // At 15:00 the strip scrolls to position 17; smoothScrollToPosition stops once its
            // target is visible, so aiming past the selected hour keeps that hour away from the
            // edge.
            firstTimeSelectedPosition += 2;
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        timesRecyclerView.setLayoutManager(layoutManager);
        timesRecyclerView.setAdapter(timesAdapter);
        timesRecyclerView.smoothScrollToPosition(firstTimeSelectedPosition);
    }

    /**
     * Runs for each successful response; the new adapter replaces the old one, so filtering works
     * on the newest data.
     */
    private void initChannelsAdapter(ArrayList<Channel> channels) {
        channelsAdapter = new ChannelsAdapter(channels);
        channelsAdapter.setOnFilterFinishListener(() -> {
            // After every filter pass the list returns to the top, since the result may be much
            // shorter than before.
            channelsRecyclerView.smoothScrollToPosition(0);
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        channelsRecyclerView.setLayoutManager(layoutManager);
        channelsRecyclerView.setAdapter(channelsAdapter);
    }

    private void initView(View view) {
        root = view.findViewById(R.id.root);
        firsBtn = view.findViewById(R.id.firs_btn);
        secondBtn = view.findViewById(R.id.second_btn);
        firsBtn.setOnClickListener(this);
        secondBtn.setOnClickListener(this);
        daysRecyclerView = view.findViewById(R.id.days);
        timesRecyclerView = view.findViewById(R.id.times);
        channelsRecyclerView = view.findViewById(R.id.chanales);
        loadingViewHolder = new LoadingViewHolder(root);

        mainContainer = view.findViewById(R.id.main_container);

        isLiveSwitch = view.findViewById(R.id.is_live_switch);
        isLiveSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two radio buttons switch tabs; the live switch only refilters, and updateFilter
        // reads its checked state.
        if (firsBtn == view) {
            goToSports();
        } else if (view == secondBtn) {
            goEntertainment();
        } else if (view == isLiveSwitch) {
            updateFilter();
        }
    }

    private void goToSports() {
        currrentSelectedTab = Tabs.Sports;
        // The switch is shown only on the Sports tab, because only that tab uses it.
        isLiveSwitch.setVisibility(View.VISIBLE);
        updateFilter();
    }

    private void updateFilter() {
        // Builds the filter from the tab: Sports uses "sports" with the live switch, and
        // Entertainment uses "entertainment" with live filtering off. Before the first successful
        // response there is no adapter, so nothing happens.
        String currentCategory = "entertainment";
        boolean filterLive = false;
        if (currrentSelectedTab == Tabs.Sports) {
            filterLive = isLiveSwitch.isChecked();
            currentCategory = "sports";
        }

        if (channelsAdapter != null) {
            try {
                channelsAdapter.setFilterData(
                        currentCategory,
                        filterLive,
                        currentSelectedTime,
                        this.currentSelectedDate
                );
            } catch (Exception e) {
                // Errors from setting up the filter are printed, and the list keeps its last
                // state.
                e.printStackTrace();
            }
        }
    }

    private void goEntertainment() {
        currrentSelectedTab = Tabs.Entertainment;
        // Hides the live switch; updateFilter ignores the switch on this tab anyway.
        isLiveSwitch.setVisibility(View.GONE);
        updateFilter();
    }

    // region OnScreenOpenedListener
    private OnScreenOpenedListener onScreenOpenedListener;

    public OnScreenOpenedListener getOnScreenOpenedListener() {
        return onScreenOpenedListener;
    }

    public void setOnScreenOpenedListener(OnScreenOpenedListener onScreenOpenedListener) {
        this.onScreenOpenedListener = onScreenOpenedListener;
    }
    // endregion

    // region Lifecycle Methods
    @Override
    public void onResume() {
        super.onResume();
        // Tells the host that this screen became visible, each time the fragment resumes.
        if (getOnScreenOpenedListener() != null) {
            getOnScreenOpenedListener().onScreenOpened(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks any pending request to cancel once the fragment is destroyed.
        if (getBeINChannelsApi != null) {
            getBeINChannelsApi.cancel(false);
        }

    }
    // endregion

    // region Helper Methods
    private void stopLoading(){
        loadingViewHolder.hideLoadingView();
    }

    private void startLoading(){
        loadingViewHolder.showLoadingView();
    }
    // endregion
}
