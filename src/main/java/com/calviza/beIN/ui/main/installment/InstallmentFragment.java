/*
 * Shows the installment month choices for one smart card and then opens payment options for the
 * chosen one. onCreate reads the card number and id from the arguments, and onCreateView builds
 * the views and list and then calls getPaymentsList. The InstallmentsMonthLookup response fills
 * PaymentDueAdapter, may show the wallet checkbox, and sets the plan text. Picking a row stores it
 * in currentSelectedPayment and enables next, whose click goes through checkPayment to
 * GetPaymentOptions, and on success PaymentMethodOptionsFragment is swapped in. Loading shows as
 * either the full loading view or the swipe-refresh spinner, depending on whether the adapter
 * already holds rows.
 */
package com.calviza.beIN.ui.main.installment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.api.InstallmentsMonthLookup;
import com.calviza.beIN.api.PayInstallments;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.InstallmetMonthsResponse;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.promo.PromoCodeFragment;
import com.calviza.beIN.ui.subscribe.OnBtnsClinkListener;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.ArrayList;

public class InstallmentFragment extends BaseFragment implements View.OnClickListener
{
    private static final String ARG_NUmber = "smart_card_number";
    private static final String ARG_NUmber_id = "smart_card_number_id";

    /**
     * Starts as an empty string, but onCreate overwrites it with whatever getString returns, which
     * is null if the key is absent.
     */
    private String NUmber = "";
    private String smartCardId;
    private OnBtnsClinkListener onBtnsClinkListener;
    private TextView nextBtn;
    private TextView backBtn;
    private TextView title;
    private LinearLayout root;
    private LoadingViewHolder loadingViewHolder;
    private LoadingDialog loadingDialog;
    private RecyclerView paymentDueList;
    private PaymentDueAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private InstallmentsMonthLookup installmentsLookupApi;
    private PayInstallments payInstallments;
    private TextView paymentPlanValue;
    private LinearLayout data_container;
    private CheckBox payWithMyWallet;
    /**
     * Set by the adapter's item-select callback, then read on next for the month id and passed on
     * to the payment method screen.
     */
    private InstallmetMonthsResponse currentSelectedPayment;
    private View promoCodeContainer;

    public InstallmentFragment()
    {

    }

    /**
     * number is stored under ARG_NUmber and smartCardId under ARG_NUmber_id. The id (smartCardId)
     * is what the lookup, promo code and payment calls use.
     */
    public static InstallmentFragment newInstance(String number, String smartCardId) {
        InstallmentFragment fragment = new InstallmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUmber, number);
        args.putString(ARG_NUmber_id, smartCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // onCreate runs before onCreateView, so smartCardId is already set when initView hands
            // it to the promo code fragment.
            NUmber = getArguments().getString(ARG_NUmber);
            smartCardId = getArguments().getString(ARG_NUmber_id);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_payment_due, container, false);
        initView(view);

        initPyamentAdapter();

        // Pull-to-refresh repeats the same lookup, and if the adapter already has rows,
        // startLoading shows the spinner rather than the full loading view.
        swipeRefreshLayout.setOnRefreshListener(this::getPaymentsList);
        getPaymentsList();

        EventLogHelper.getInstance(getActivity())
                .addLog(EventLogContants.Pay_Installments_Pay_Installments);
        return view;
    }

    @Override public void onDestroy()
    {
        cancelTask(installmentsLookupApi);
        cancelTask(payInstallments);
        super.onDestroy();
    }

    /**
     * get List of Available payment
     */
    private void getPaymentsList()
    {
        // Without a connection nothing is requested and both containers keep their current
        // visibility.
        if (StaticMethods.isConnectionAvailable(getActivity()))
        {
            startLoading();
            // Both containers stay hidden while the request is out, and the listener shows them
            // again even when the response is null or handling it throws.
            promoCodeContainer.setVisibility(View.GONE);
            data_container.setVisibility(View.GONE);
            installmentsLookupApi = new InstallmentsMonthLookup(smartCardId);
            installmentsLookupApi.setOnResponseListener(response -> {
                data_container.setVisibility(View.VISIBLE);
                promoCodeContainer.setVisibility(View.VISIBLE);
                try
                {
                    // stopLoading runs before the new list reaches the adapter, so it judges by
                    // the previous rows: on a first load the adapter is empty and the full loading
                    // view is hidden, and on a refresh only the spinner is stopped.
                    stopLoading();
                    if (response != null)
                    {
                        handlePaymentsListResponse(response);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            });
        }
        else
        {
            noInternetConnection();
        }
    }

    /**
     * handle Payment list Response
     *
     * @param response
     */
    private void handlePaymentsListResponse(BaseResponse<ArrayList<InstallmetMonthsResponse>> response)
    {
        if (response.isSuccess())
        {

            try
            {

                // Wallet visibility and plan text come only from the first item, and an empty or
                // null list throws here, is caught, and the lines below still run.
                InstallmetMonthsResponse installmetMonthsResponse = response.getData().get(0);
                if (installmetMonthsResponse != null)
                {
                    // The checkbox is hidden in initView and only becomes visible when the first
                    // item's wallet amount is above zero, for example 5 shows it and 0 leaves it
                    // hidden.
                    if (installmetMonthsResponse.getWalletAmount() > 0)
                    {
                        payWithMyWallet.setVisibility(View.VISIBLE);
                    }
                    // Concatenating with an empty string turns whatever getPlan returns into text
                    // for the view.
                    paymentPlanValue.setText("" + installmetMonthsResponse.getPlan());
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // A null data list is handed to the adapter unchanged, and its getItemCount then
            // reports 0.
            ArrayList<InstallmetMonthsResponse> mInstallmetArrayList = response.getData();

            // The landscape flag lets the adapter pick the tablet check mark icons and unselected
            // styling.
            mAdapter.setInstallmetArrayList(mInstallmetArrayList, isLandscapeTablet());
            mAdapter.setOnItemSelectListener(position ->
            {
                // The position indexes this same list, whose objects the adapter also marks as
                // selected.
                currentSelectedPayment = mInstallmetArrayList.get(position);
                // Next stays disabled from initView until a row is picked, and checkPayment is
                // reached only from next, so currentSelectedPayment is set before
                // getPaymentOptions reads it.
                nextBtn.setEnabled(true);
            });

        }
        else
        {
            // On failure the server message is shown and the adapter keeps whatever rows it
            // already had.
            showWarningMessage(response.getMessage());
        }
    }

    /**
     * init for payment adapters
     */
    private void initPyamentAdapter()
    {
        mAdapter = new PaymentDueAdapter();
        paymentDueList.setHasFixedSize(true);
        paymentDueList.setAdapter(mAdapter);
        final LinearLayoutManager linearManager = new LinearLayoutManager(getActivity());
        RecyclerView.LayoutManager manager = linearManager;

        if (isLandscapeTablet())
        {
            // Landscape tablets get a grid of three month cards per row, and other devices get the
            // default vertical single-column list.
            GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
            manager = gridManager;
        }
        paymentDueList.setLayoutManager(manager);
    }

    /**
     * init views of layout of view
     * @param view  the layout View
     */
    private void initView(View view)
    {
        // The promo code child fragment is looked up in the child fragment manager, and if found
        // it is set to installment mode for this card id.
        PromoCodeFragment promoCodeFragment = ((PromoCodeFragment) getChildFragmentManager().findFragmentById(R.id.promo_code));
        if (promoCodeFragment != null)
        {
            promoCodeFragment.setPromoCodeType(PromoCodeFragment.PromoCodeType.Installments);
            promoCodeFragment.setSmartCardId(smartCardId);
        }
        promoCodeContainer = view.findViewById(R.id.promo_code_container);
        paymentPlanValue = (TextView) view.findViewById(R.id.payment_plan_value);
        paymentDueList = (RecyclerView) view.findViewById(R.id.payment_due_list);
        backBtn = (TextView) view.findViewById(R.id.back_btn);
        nextBtn = (TextView) view.findViewById(R.id.next);
        title = (TextView) view.findViewById(R.id.title);

        nextBtn.setOnClickListener(this);
        nextBtn.setEnabled(false);
        backBtn.setOnClickListener(this);
        title.setOnClickListener(this);

        root = (LinearLayout) view.findViewById(R.id.root);
        data_container = (LinearLayout) view.findViewById(R.id.data_container);
        // The holder wraps root and is used only when the adapter is empty, to show or hide the
        // full loading view.
        loadingViewHolder = new LoadingViewHolder(root);
        payWithMyWallet = (CheckBox) view.findViewById(R.id.pay_with_my_wallet);
        payWithMyWallet.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
    }

    @Override
    public void onClick(View view)
    {
        // Next starts the payment flow, back and title both go back through the activity, and any
        // other view is ignored.
        if (view == nextBtn)
        {
            checkPayment();
        }
        else if (view == backBtn || view == title)
        {
            getActivity().onBackPressed();
        }
    }

    /**
     * Get Available payment Options
     **/

    private void getPaymentOptions()
    {
        // The modal dialog covers the request and is dismissed in the callback before the response
        // is handled.
        startLoadingDialog();
        // The wallet checkbox state is sent together with the chosen month id.
        String InstallmentMonthId = currentSelectedPayment.getID();
        new GetPaymentOptions.Builder(smartCardId)
                .setInstallmentMonthId(InstallmentMonthId,payWithMyWallet.isChecked())
                .setOnResponseListener(response ->
                {
                    try
                    {
                        stopLoadingDialog();
                        if (response != null)
                        {
                            handlePaymentOptions(response);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Handle Response in Payment Selection list
     ** @param response */


    private void handlePaymentOptions(BaseResponse<PaymentOptions> response)
    {
        // A success with null data does nothing, while a failure goes to onInvalidToken for an
        // invalid token and otherwise shows the message as a warning.
        if (response.isSuccess())
        {
            PaymentOptions paymentOptions = response.getData();
            if (paymentOptions != null)
            {
                goToPaymentMethod(paymentOptions);
            }
        }

        else
            {
            if (response.isInvalidToken())
            {
                onInvalidToken(response.getMessage());
            }
            else
            {
                showWarningMessage(response.getMessage());
            }
        }
    }

    private void checkPayment()
    {
        // Without a connection, only noInternetConnection runs and no options request is made.
        if (StaticMethods.isConnectionAvailable(getActivity()))
        {
            getPaymentOptions();
        }
        else
        {
            noInternetConnection();
        }
    }

    /**
     * switch To payment method Fragment
     * @param paymentOptions
     */

    private void goToPaymentMethod(PaymentOptions paymentOptions)
    {
        // The card id, options, selected month and wallet choice are carried forward so the next
        // screen works on the same selection.
        PaymentMethodOptionsFragment fragment =
                PaymentMethodOptionsFragment.newInstance(smartCardId,paymentOptions,currentSelectedPayment,payWithMyWallet.isChecked());
        popUpContent(null, 0);
        switchContent(fragment, MainActivity.containerId, true);
    }

    private void startLoadingDialog()
    {
        // Any earlier dialog is dismissed first, so repeated next taps do not stack dialogs.
        stopLoadingDialog();
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void stopLoadingDialog()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }


    private boolean isAdaptersContainData()
    {
        // Rows present means refresh with the spinner, and none means use the full loading view.
        return mAdapter.getItemCount() > 0;
    }

    private void stopLoading()
    {
        stopRefreshing();
        if (!isAdaptersContainData())
        {
            loadingViewHolder.hideLoadingView();
        }
    }

    private void startLoading()
    {
        if (isAdaptersContainData())
        {
            startRefreshing();
        }
        else
        {
            loadingViewHolder.showLoadingView();
        }
    }

    private void stopRefreshing()
    {
        // The spinner change is posted with a 100 ms delay on the layout's queue, setRefreshing is
        // only called while it is refreshing, and any exception in the runnable is caught and
        // printed.
        swipeRefreshLayout.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    if (swipeRefreshLayout.isRefreshing())
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, 100);
    }

    private void startRefreshing()
    {
        // Posted with the same 100 ms delay as stopRefreshing, so a start and stop issued together
        // run in call order.
        swipeRefreshLayout.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

    }

    public OnBtnsClinkListener getOnBtnsClinkListener()
    {
        return onBtnsClinkListener;
    }

    public void setOnBtnsClinkListener(OnBtnsClinkListener onBtnsClinkListener)
    {
        this.onBtnsClinkListener = onBtnsClinkListener;
    }
}
