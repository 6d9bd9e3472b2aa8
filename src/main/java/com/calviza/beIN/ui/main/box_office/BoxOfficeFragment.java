/*
 * Shows the box-office products available for one smart card and lets the user pick some before
 * going on to payment. onCreate reads the card number and id from the arguments, and onCreateView
 * wires the views and the list and then requests the products; swipe-to-refresh runs the same
 * request again. Each response either fills the adapter or shows a message or warning. The
 * adapter's selection callback enables the next button only while at least one item is selected.
 * Pressing next hands the card id and the selected items to BoxOffiecePaymentMethodFragment, while
 * back or the title return to the previous screen.
 */
package com.calviza.beIN.ui.main.box_office;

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
import com.calviza.beIN.api.GetBoxOfficeProductsForSmartCard;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.BoxOfficeProductsItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.devices.OnDeviceSelectListener;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class BoxOfficeFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_NUmber = "smart_card_number";
    private static final String ARG_NUmber_id = "smart_card_number_id";
    private String NUmber = "";
    private String NUmberID;
    private TextView backBtn;
    private TextView title;
    private TextView next;
    private OnDeviceSelectListener onDeviceSelectedListener;
    private RecyclerView devicesListRecyclerView;
    private LoadingDialog loadingDialog;
    private GetBoxOfficeProductsForSmartCard api;
    private LinearLayout root;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHolder loadingViewHolder;
    private BoxOfficeAdapter boxOfficeAdapter;
    private BoxOfficeProductsItem boxOfficeProductsItem;

    /**
     * Backing list handed to the adapter at construction; the adapter starts out rendering it
     * before any response arrives.
     */
    ArrayList<BoxOfficeProductsItem> boxOfficeProductsItems = new ArrayList<>();

    public BoxOfficeFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle rather than fields, so the framework can restore
     * them when it recreates the fragment; onCreate reads them back under the same two keys.
     */
    public static BoxOfficeFragment newInstance(String number, String smartCardId) {
        BoxOfficeFragment fragment = new BoxOfficeFragment();
        Bundle args = new Bundle();

        args.putString(ARG_NUmber, number);
        args.putString(ARG_NUmber_id, smartCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            NUmber = getArguments().getString(ARG_NUmber);
            NUmberID = getArguments().getString(ARG_NUmber_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_box_office, container, false);

        findViews(v);
        initBoxOfficesList();

        // A pull-to-refresh repeats the full request; startLoading then shows the swipe spinner
        // instead of the full-screen loader because the list already has items.
        swipeRefreshLayout.setOnRefreshListener(this::getBoxOffices);
        getBoxOffices();
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Order_Order_Box_Office);

        return v;
    }

    private void findViews(View v) {
        devicesListRecyclerView = v.findViewById(R.id.devices_list);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);

        root = v.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);

        backBtn = v.findViewById(R.id.back_btn);
        title = v.findViewById(R.id.textView);
        next = v.findViewById(R.id.next);
        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        title.setOnClickListener(this);
        // Starts disabled because nothing is selected yet; changeNextBtnBg is the only place that
        // enables it.
        next.setEnabled(false);
    }

    private void initBoxOfficesList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // On a landscape tablet the list becomes a three-column grid; GridLayoutManager is a
        // subclass of LinearLayoutManager, so the same variable holds either.
        if (isLandscapeTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }
        devicesListRecyclerView.setLayoutManager(layoutManager);

        boxOfficeAdapter = new BoxOfficeAdapter(boxOfficeProductsItems, getChildFragmentManager(), isLandscapeTablet());
        devicesListRecyclerView.setAdapter(boxOfficeAdapter);

        // Each selection change in the adapter re-evaluates the next button.
        boxOfficeAdapter.setOnBoxOfficeProductChangedListener(this::changeNextBtnBg);
    }

    /**
     * Enables next when the adapter reports one or more selected items and disables it when the
     * selection is empty, so goToPaymentMethod is never reached with nothing chosen.
     */
    private void changeNextBtnBg() {

        if (boxOfficeAdapter.getAllSelectedItems().size() == 0) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }

    }


    @Override
    public void onClick(View view) {
        if (view == backBtn || view == title) {
            getActivity().onBackPressed();
        } else if (view == next) {
            goToPaymentMethod();
        }
    }

    private void goToPaymentMethod() {

        ArrayList<BoxOfficeProductsItem> SelectedProduct = boxOfficeAdapter.getAllSelectedItems();

        // Only the card id is passed on; the payment screen needs the id and the chosen products,
        // not the card number.
        switchContent(BoxOffiecePaymentMethodFragment.newInstance(NUmberID, SelectedProduct), MainActivity.containerId, true);

    }

    private boolean isAdaptersContainData() {
        return boxOfficeAdapter.getItemCount() > 0;
    }

    private void stopLoading() {
        try {
            stopRefreshing();
            loadingViewHolder.hideLoadingView();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Chooses the loading style from current content: with items already listed only the refresh
     * spinner shows, so the list stays visible; with an empty list the full loading view covers
     * it.
     */
    private void startLoading() {
        if (isAdaptersContainData()) {
            startRefreshing();
        } else {
            loadingViewHolder.showLoadingView();
        }
    }

    @Override
    public void onDestroy() {
        cancelTask(api);
        super.onDestroy();
    }

    /**
     * Without a connection no request is built and the base fragment's no-connection handling runs
     * instead, so no spinner is left running.
     */
    private void getBoxOffices() {// call api
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            api = new GetBoxOfficeProductsForSmartCard(NUmberID);
            // The listener stops both loading indicators before looking at the response, so a null
            // response still clears them; any exception inside the handler is caught and only
            // printed.
            api.setOnResponseListener(response -> {
                try {
                    stopLoading();
                    if (null != response) {
                        handleBoxOfficeResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            noInternetConnection();
        }
    }

    /**
     * Three outcomes: success fills or messages the list, an invalid token goes to the base
     * fragment's token handling, and any other failure shows the server message as a warning.
     */
    private void handleBoxOfficeResponse(final BaseResponse<ArrayList<BoxOfficeProductsItem>> response) {// handle response
        if (response.isSuccess()) {
            ArrayList<BoxOfficeProductsItem> boxoffice = response.getData();
            // A successful but null or empty product list is shown as a "no box office" message
            // with an image in place of the list.
            if (null != boxoffice && !boxoffice.isEmpty()) {
                boxOfficeAdapter.setBoxOfficeItems(boxoffice);
            } else {
                String message = getString(R.string.no_box_offece);
                loadingViewHolder.showMessage(message, R.drawable.boxoffice_3_x);
            }
        } else if (response.isInvalidToken()) {
            onInvalidToken(response.getMessage());
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    /**
     * Both spinner changes are posted with the same 100 ms delay, so they run in the order they
     * were requested.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void startRefreshing() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    public OnDeviceSelectListener getOnDeviceSelectedListener() {
        return onDeviceSelectedListener;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectListener onDeviceSelectedListener) {
        this.onDeviceSelectedListener = onDeviceSelectedListener;
    }
}
