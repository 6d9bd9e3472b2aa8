/*
 * Offers the top-up amounts 50, 100 and 200 plus a last, empty row for a custom amount, and turns
 * the chosen amount into a payment-options request for the smart card ID. The selection is kept in
 * currentSelectedTopUp, set either by the list listener or by the custom-amount dialog callback,
 * and the Next button is enabled only after one of those has run. On a successful response with
 * data, the screen switches to TopUpPaymentMethodFragment. Arguments are read in onCreate, and the
 * layout is inflated and stored in onCreateView. The tab bar is rebuilt from that stored view on
 * every onResume.
 */
package com.calviza.beIN.ui.main.topup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.api.TopupSmartCard;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.TopUpItem;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.topup.flexi.FlexiProductsFragment;
import com.calviza.beIN.ui.subscribe.OnBtnsClinkListener;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class TopUpsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These bundle keys are the same strings FlexiProductsFragment uses, so both screens read the
     * card number and ID from the same argument slots.
     */
    private static final String ARG_NUmber_id = "smart_card_number_id";
    private static final String ARG_NUmber = "smart_card_number";

    /**
     * smartCard starts as an empty string and smartCardID as null; they keep those values if the
     * fragment was created without arguments.
     */
    private String smartCard = "", smartCardID;
    private RecyclerView topUpsRecyclerView;
    private TopUpAdapter mAdapter;
    private ArrayList<TopUpItem> topUpItems;
    private TextView backBtn, nextBtn, title;
    private OnBtnsClinkListener onBtnsClinkListener;
    /**
     * Null until the first selection; getPaymentOptions reads it when Next is pressed, which can
     * only happen after a selection has enabled Next.
     */
    private TopUpItem currentSelectedTopUp;
    private TopupSmartCard topupSmartCard;
    private LoadingDialog loadingDialog;
    private View view;

    /**
     * Passes the card number and ID through the arguments bundle rather than fields, so the
     * framework can restore them when it recreates the fragment.
     */
    public static TopUpsFragment newInstance(String number, String smartCardId) {
        TopUpsFragment fragment = new TopUpsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_NUmber, number);
        bundle.putString(ARG_NUmber_id, smartCardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smartCard = getArguments().getString(ARG_NUmber);
            smartCardID = getArguments().getString(ARG_NUmber_id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on onCreateView having run first, because initTabs uses the view stored there; a
        // new TopUpTabs is built on each resume.
        initTabs(view);
    }

    private void initTabs(View view) {
        TopUpTabs topUpTabs = new TopUpTabs(view, smartCard, smartCardID, isLandscapeTablet());
        topUpTabs.setCurrentTab(TopUpTabs.Tabs.TopUpTab);
        topUpTabs.setOnTabsClickedListener(new TopUpTabs.OnTabsClickedListener() {
            @Override
            public void onTopUpTab() {
                // Selecting the tab that is already shown still builds a fresh instance, following
                // the same popUpContent then switchContent sequence as the flexi tab.
                TopUpsFragment topUpsFragment = TopUpsFragment.newInstance(smartCard, smartCardID);
                popUpContent(null, 0);
                switchContent(topUpsFragment, MainActivity.containerId, true);

            }

            @Override
            public void onFlexiTab() {
                FlexiProductsFragment flexiProductsFragment = FlexiProductsFragment.newInstance(smartCard, smartCardID);
                popUpContent(null, 0);
                switchContent(flexiProductsFragment, MainActivity.containerId, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_top_up, container, false);
        initView(view);
        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Top_Up_Top_Up);
        initTopUps();
        return view;
    }

    /**
     * Each row except the last selects its fixed amount and enables Next. Selecting the last row
     * (index 3) disables Next and opens the custom-amount dialog, seeded with that row's current
     * value: an empty string the first time, or the previously entered amount after that.
     */
    private void initTopUps() {
        topUpsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        topUpsRecyclerView.setLayoutManager(layoutManager);
        topUpItems = new ArrayList<>();
        topUpItems.add(new TopUpItem("50", "50"));
        topUpItems.add(new TopUpItem("100", "100"));
        topUpItems.add(new TopUpItem("200", "200"));
        // This empty row must stay last, because both the selection listener and the dialog
        // callback locate it as topUpItems.size() - 1.
        topUpItems.add(new TopUpItem("", ""));

        mAdapter = new TopUpAdapter(topUpItems);
        topUpsRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemSelectListener(position -> {
            if (position == topUpItems.size() - 1) {
                nextBtn.setEnabled(false);
                showCustomAmountPopUp(topUpItems.get(position).getValue());
            } else {
                nextBtn.setEnabled(true);
                currentSelectedTopUp = topUpItems.get(position);
            }
        });
    }

    private void showCustomAmountPopUp(String amount) {
        // The callback writes the entered amount into both the value and the title of the last
        // row, so the list shows it. It then refreshes the list, makes that row the selection and
        // re-enables Next, which was disabled when the row was tapped.
        TopUpDialog.newInstance(amount, value -> {
            TopUpItem item = mAdapter.getTopUpItems().get(topUpItems.size() - 1);
            item.setValue(value);
            item.setTitle(value);
            mAdapter.notifyDataSetChanged();
            currentSelectedTopUp = item;
            nextBtn.setEnabled(true);
        }).show(getChildFragmentManager(), "sdf");
    }

    private void initView(View view) {
        topUpsRecyclerView = view.findViewById(R.id.top_up_list);
        backBtn = view.findViewById(R.id.back_btn);
        nextBtn = view.findViewById(R.id.next);
        title = view.findViewById(R.id.textView);
        title.setOnClickListener(this);
        // Next starts disabled so that payment options cannot be requested before an amount is
        // chosen.
        nextBtn.setEnabled(false);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button always navigates back, while the title only does so in the
        // landscape-tablet layout; otherwise a tap on the title does nothing.
        if (v == nextBtn) {
            getPaymentOptions();
        } else if (v == title) {
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }
        } else if (v == backBtn) {
            getActivity().onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        // The task is cancelled before the superclass teardown.
        cancelTask(topupSmartCard);
        super.onDestroy();
    }

    public OnBtnsClinkListener getOnBtnsClinkListener() {
        return onBtnsClinkListener;
    }

    public void setOnBtnsClinkListener(OnBtnsClinkListener onBtnsClinkListener) {
        this.onBtnsClinkListener = onBtnsClinkListener;
    }

    /**
     * Shows the loading dialog and reads the amount once, so the response handler uses the amount
     * that was selected at click time, even if the selection changes later.
     */
    private void getPaymentOptions() {
        startLoading();
        String selectedAmount = currentSelectedTopUp.getValue();
        new GetPaymentOptions.Builder(smartCardID)
                .setAmount(selectedAmount)
                .setOnResponseListener(baseResponse -> {
                    // The dialog is dismissed before anything else, so it is closed even when the
                    // response is null or handling throws. Exceptions thrown while handling are
                    // printed, not propagated.
                    try {
                        stopLoading();
                        if (baseResponse != null) {
                            handlePaymentOptions(selectedAmount, baseResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Handles three cases: success moves on to payment-method selection, an invalid token goes to
     * onInvalidToken, and any other failure shows the server message as a warning.
     */
    private void handlePaymentOptions(String selectedAmount, BaseResponse<PaymentOptions> baseResponse) {
        if (baseResponse.isSuccess()) {
            PaymentOptions paymentOptions = baseResponse.getData();
            // A success response without data leaves the screen unchanged, with the amount still
            // selected.
            if (paymentOptions != null) {
                TopUpPaymentMethodFragment fragment = TopUpPaymentMethodFragment.newInstance(smartCardID, selectedAmount, paymentOptions);
                switchContent(fragment, MainActivity.containerId, true);
            }
        } else if (baseResponse.isInvalidToken()) {
            onInvalidToken(baseResponse.getMessage());
        } else {
            showWarningMessage(baseResponse.getMessage());
        }
    }

    private void startLoading() {
        // Each call replaces the stored dialog reference, so stopLoading can only dismiss the most
        // recently shown dialog.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoading() {
        // Guards against a response that arrives before any loading dialog was created.
        if (null != loadingDialog)
            loadingDialog.dismiss();
    }
}
