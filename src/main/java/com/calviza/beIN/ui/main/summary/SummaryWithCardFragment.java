/*
 * Shows an order summary for a smart-card purchase (the package, the payment plan and a total)
 * and, on confirm, asks for payment options and moves on to the payment-method screen. The values
 * come in through the bundle built by newInstance and are read back in onCreate. onCreateView
 * binds the views for one of two layouts: separate text rows on phones, or a two-column list plus
 * a price list on landscape tablets. onResume fills those views every time the screen returns.
 * Edit actions go back through the back stack instead of opening new screens.
 */
package com.calviza.beIN.ui.main.summary;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.plan.PaymentPlanWithCardFragment;
import com.calviza.beIN.ui.main.plan.ScreenWithCard;
import com.calviza.beIN.ui.subscribe.summary.SummaryAdapter;
import com.calviza.beIN.ui.subscribe.summary.prices.PriceRecord;
import com.calviza.beIN.ui.subscribe.summary.prices.SummaryPricesListViewHolder;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the click listener for its own views; onClick matches the clicked view by identity
 * against the stored fields.
 */
public class SummaryWithCardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read once when the instance is created; switchContent places the next screen into this
     * container.
     */
    int containerId = MainActivity.containerId;

    private ScreenWithCard currentScreenWithCard;

    /**
     * Bundle keys shared by newInstance and onCreate; each key only has to differ from the others.
     */
    private static String ARG_NUmberID = "carde";
    private static String ARG_RenewalPackageItem = "renwal_item";
    private static String ARG_ProductPlanItem = "palan";
    private static String ARG_Screen = "screen";
    private static String ARG_promoCode = "promoCode";
    private static String ARG_isFromPromoCode = "isFromPromoCode";

    /**
     * These five fields and currentScreenWithCard are set only in onCreate from the arguments.
     */
    private String smartCardId;
    private boolean isFromPromoCode;
    private String promoCode;
    private Product renewalPackageItem;
    private ProductPlanItem selectedProductPlanItem;

    private CheckBox payWithMyWallet;
    private TextView packagePrice, dueDateTextView;
    private TextView paymentPlanPrice;
    private TextView totalAmountPrice;
    private LinearLayout packageContainer;
    private LinearLayout paymentPlanContainer;
    private ImageView paymentPlanEditBtn;
    private ImageView packageEditBtn;
    private TextView title;
    private TextView packageTitle;
    private TextView packageUnit;
    private TextView paymentPlanTitle;
    private TextView paymentPlanUnit;
    private TextView totalPriceUnit;
    private TextView confirmBtn;
    private RecyclerView summary_list;
    private LinearLayout summaryData;
    private LoadingDialog loadingDialog1;

    private LoadingDialog loadingDialog;

    public SummaryWithCardFragment() {
    }

    /**
     * Phone layout only: binds the package and plan rows; the tablet path leaves these fields
     * null.
     */
    private void findViews(View view) {
        packageContainer = view.findViewById(R.id.package_container);
        packageTitle = view.findViewById(R.id.package_title);
        dueDateTextView = view.findViewById(R.id.due_date_text);
        packagePrice = view.findViewById(R.id.package_price);
        packageEditBtn = view.findViewById(R.id.package_edit_btn);
        paymentPlanContainer = view.findViewById(R.id.payment_plan_container);
        paymentPlanTitle = view.findViewById(R.id.payment_plan_title);
        paymentPlanPrice = view.findViewById(R.id.payment_plan_price);
        paymentPlanEditBtn = view.findViewById(R.id.payment_plan_edit_btn);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        totalPriceUnit = view.findViewById(R.id.total_unit);
        totalAmountPrice = view.findViewById(R.id.total_price);
        packageUnit = view.findViewById(R.id.package_unit);
        paymentPlanUnit = view.findViewById(R.id.payment_plan_unit);
        confirmBtn.setOnClickListener(this);
        paymentPlanEditBtn.setOnClickListener(this);
        packageEditBtn.setOnClickListener(this);
    }

    /**
     * Create the fragment here rather than with the constructor, because onCreate reads its state
     * only from the arguments bundle. The screen type is stored as Serializable; the package and
     * plan are stored as Parcelable.
     */
    public static SummaryWithCardFragment newInstance(ScreenWithCard screenWithCard, String smartCardId, Product renewalPackageItem, ProductPlanItem planItem, boolean isFromPromoCode, String promoCode) {
        SummaryWithCardFragment fragment = new SummaryWithCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Screen, screenWithCard);
        args.putString(ARG_NUmberID, smartCardId);
        args.putParcelable(ARG_RenewalPackageItem, renewalPackageItem);
        args.putParcelable(ARG_ProductPlanItem, planItem);
        args.putBoolean(ARG_isFromPromoCode, isFromPromoCode);
        args.putString(ARG_promoCode, promoCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null or false, while onCreateView switches on
        // currentScreenWithCard and initData reads renewalPackageItem, so these arguments are a
        // precondition.
        if (getArguments() != null) {
            smartCardId = getArguments().getString(ARG_NUmberID);
            renewalPackageItem = getArguments().getParcelable(ARG_RenewalPackageItem);
            selectedProductPlanItem = getArguments().getParcelable(ARG_ProductPlanItem);
            currentScreenWithCard = (ScreenWithCard) getArguments().getSerializable(ARG_Screen);
            isFromPromoCode = getArguments().getBoolean(ARG_isFromPromoCode);
            promoCode = getArguments().getString(ARG_promoCode);
        }
    }

    /**
     * Phone only, because the phone edit buttons are not bound on tablets; there the edit icons
     * are controlled through setShowEditIcon in initDataForTablet.
     */
    public void disableUpdate() {
        if (!isLandscapeTablet()) {
            packageEditBtn.setVisibility(View.GONE);
            paymentPlanEditBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both form factors inflate the same layout resource; isLandscapeTablet decides which view
        // ids are bound.
        View view = inflater.inflate(R.layout.fragment_summury_with_card, container, false);
        findViewsForAll(view);
        if (isLandscapeTablet()) {
            findViewsForTablet(view);
        } else {
            findViews(view);
        }
        // Logs one analytics event for each of the three listed screen types; any other value logs
        // nothing.
        switch (currentScreenWithCard) {
            case Upgrade:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Order_Summary_Upgrade);
                break;
            case Promotions:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Order_Summary_Promotions);
                break;
            case RenewProducts:
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Order_Summary_Renew);
                break;
        }
        // A summary reached through a promo code may not change its package or plan, so the edit
        // controls are hidden.
        if (isFromPromoCode) {
            disableUpdate();
        }
        return view;
    }

    private void findViewsForTablet(View view) {
        summary_list = view.findViewById(R.id.summary_list);
        summaryData = view.findViewById(R.id.summary_data);
    }

    /**
     * Views present in both layouts; title and payWithMyWallet get listeners here for both form
     * factors.
     */
    private void findViewsForAll(View view) {
        title = view.findViewById(R.id.textView);
        title.setOnClickListener(this);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        payWithMyWallet = view.findViewById(R.id.pay_with_my_wallet);
        payWithMyWallet.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * Runs on every onResume, so the grid adapter and the price list are rebuilt from the current
     * fields each time. The grid has two columns, holding the package item and then the plan item.
     */
    private void initDataForTablet() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        summary_list.setLayoutManager(gridLayoutManager);
        ArrayList<com.calviza.beIN.ui.subscribe.summary.SummaryItem> list = new ArrayList<>();

        com.calviza.beIN.ui.subscribe.summary.SummaryItem packageSummaryItem = new com.calviza.beIN.ui.subscribe.summary.SummaryItem(getResources().getString(R.string.package_), renewalPackageItem);
        if (!isFromPromoCode)
            packageSummaryItem.setShowEditIcon(true);
        list.add(packageSummaryItem);

        com.calviza.beIN.ui.subscribe.summary.SummaryItem planSummaryItem = new com.calviza.beIN.ui.subscribe.summary.SummaryItem(getResources().getString(R.string.payment_plan), selectedProductPlanItem);
        if (!isFromPromoCode)
            planSummaryItem.setShowEditIcon(true);
        list.add(planSummaryItem);

        SummaryAdapter summaryAdapter = new SummaryAdapter(getChildFragmentManager(), list, isLandscapeTablet(), true);
        summary_list.setAdapter(summaryAdapter);
        // Routes an edit tap by the item's type: a Product goes back to the packages, a
        // ProductPlanItem goes back to the plan screen.
        summaryAdapter.setOnEditBtnClickListener(item -> {
            if (item instanceof Product) {
                goToPackages();
            } else if (item instanceof ProductPlanItem) {
                goToProductPlan();
            } else if (item instanceof ServiceItem) {
            }
        });

        // The package row is shown but not added to the total. For a postpaid plan it also gets a
        // due-date subtitle from StaticMethods.getNextDueTime.
        ArrayList<PriceRecord> priceRecords = new ArrayList<>();
        PriceRecord priceRecord = new PriceRecord(renewalPackageItem.getDisplayName(), renewalPackageItem.getPrice());
        priceRecord.setCanAddedToTotal(false);
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            String dueText = StaticMethods.getNextDueTime();
            priceRecord.setSubTitle(getString(R.string.due_date_is_on_s, dueText));
        }
        priceRecords.add(priceRecord);

        // For a postpaid plan the row shows "0", is left out of the total and is marked postpaid
        // so the price list can show it differently.
        priceRecord = new PriceRecord(selectedProductPlanItem.getDisplayName(), selectedProductPlanItem.getPrice());
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            priceRecord.setCanAddedToTotal(false);
            priceRecord.setType(ProductPlanItem.Postpaid);
            priceRecord.setPrice("0");
        }
        priceRecords.add(priceRecord);
        // The holder fills summaryData when it is constructed; the instance itself is not kept.
        new SummaryPricesListViewHolder(summaryData, priceRecords);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // The wallet option appears only for a positive wallet amount; 0.0 or less hides it.
        if (renewalPackageItem.getWalletAmount() > 0.0) {
            payWithMyWallet.setVisibility(View.VISIBLE);
        } else {
            payWithMyWallet.setVisibility(View.GONE);
        }
        if (isLandscapeTablet()) {
            initDataForTablet();
        } else {
            initAllViewData();
        }
    }

    private void initAllViewData() {

        initPackage();
        initPlan();
        initTotal();
    }

    /**
     * The total comes only from the plan's sale price; the package price is not added. Example:
     * sale price "0" shows "free" and hides the unit, "150" on a prepaid plan shows "150", and any
     * non-zero price on a postpaid plan shows "0". The comparison is on strings, so "0.0" would
     * not count as free.
     */
    private void initTotal() {
        if (selectedProductPlanItem.getSalePrice().equals("0")) {
            totalAmountPrice.setText(R.string.free);
            totalPriceUnit.setVisibility(View.GONE);
        } else {
            if (!selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
                totalAmountPrice.setText("" + selectedProductPlanItem.getSalePrice());
            } else {
                totalAmountPrice.setText("0");
            }
        }
    }

    /**
     * Shows the package row when a package is present, otherwise hides its container.
     */
    private void initPackage() {
        if (renewalPackageItem != null) {
            packageContainer.setVisibility(View.VISIBLE);
            // fromHtml renders the markup in the name, and concatenating it with "" turns the
            // styled result into a plain String.
            packageTitle.setText("" + Html.fromHtml(renewalPackageItem.getDisplayName(),Html.FROM_HTML_MODE_LEGACY));
            dueDateTextView.setVisibility(View.GONE);
            // Postpaid due date is today plus one month minus one day. For example, 15/03/2024
            // becomes 15/04/2024 and then 14/04/2024. Calendar clamps the month step, so
            // 31/01/2024 becomes 29/02/2024 and then 28/02/2024. Formatting uses English digits.
            if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    dueDateTextView.setVisibility(View.VISIBLE);
                    String dueText = dateFormat.format(calendar.getTime());
                    dueDateTextView.setText(getString(R.string.due_date_is_on_s, dueText));
                } catch (NumberFormatException e) {
                    dueDateTextView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // A price string of exactly "0" shows "free" and hides the currency unit.
            if (renewalPackageItem.getPrice().equals("0")) {
                packagePrice.setText(R.string.free);
                packageUnit.setVisibility(View.GONE);
            } else {
                packagePrice.setText("" + renewalPackageItem.getPrice());
            }
        } else {
            packageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the plan's short description and sale price, using the same "0" means free rule as the
     * package row.
     */
    private void initPlan() {
        if (selectedProductPlanItem != null) {
            paymentPlanContainer.setVisibility(View.VISIBLE);
            paymentPlanTitle.setText("" + selectedProductPlanItem.getShortDesc());
            if (selectedProductPlanItem.getSalePrice().equals("0")) {
                paymentPlanPrice.setText(R.string.free);
                paymentPlanUnit.setVisibility(View.GONE);
            } else {
                paymentPlanPrice.setText("" + selectedProductPlanItem.getSalePrice());
            }
        } else {
            paymentPlanContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The inclusive flag removes the entry with this name as well as everything above it.
     */
    private void goToPackages() {
        // This goes back past the plan screen to the packages instead of opening a new package screen.
        popUpContent(PaymentPlanWithCardFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void goToProductPlan() {
        // the plan screen is the previous one
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmBtn) {
            goToNext();
        } else if (v == payWithMyWallet) {
        } else if (v == paymentPlanEditBtn) {
            goToProductPlan();
        } else if (v == title) {
            if (isLandscapeTablet())
                getActivity().onBackPressed();
        } else if (v == packageEditBtn) {
            goToPackages();
        }
    }

    /**
     * The null check covers the case where no dialog was started.
     */
    private void stopLoadingDialog() {
        if (loadingDialog1 != null)
            loadingDialog1.dismiss();
    }

    /**
     * A fresh dialog is created for each request, and loadingDialog1 keeps the latest one so
     * stopLoadingDialog can dismiss it.
     */
    private void startLoadingDialog() {
        loadingDialog1 = LoadingDialog.newInstance();
        loadingDialog1.show(getFragmentManager(), "loa");
    }

    /**
     * Sends the plan's product id as a one-element bracketed list, for example product 42 becomes
     * "[42]", together with the wallet checkbox state.
     */
    private void getPaymentOptions() {
        startLoadingDialog();
        String packageId = "[" + selectedProductPlanItem.getProductID() + "]";
        // In the response listener the dialog is dismissed first, a null response is ignored and
        // any exception is printed so it does not escape the callback.
        new GetPaymentOptions.Builder(smartCardId).setPackageIds(packageId, payWithMyWallet.isChecked()).setOnResponseListener(response -> {
            try {
                stopLoadingDialog();
                if (response != null)
                    handlePaymentOptions(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Three outcomes: success moves on only when data is present, an invalid token goes to
     * onInvalidToken, and any other failure shows the server message.
     */
    private void handlePaymentOptions(BaseResponse<PaymentOptions> response) {
        if (response.isSuccess()) {
            PaymentOptions data = response.getData();
            if (data != null) {
                // Passes this screen's state forward along with the returned options, the wallet
                // choice and the promo code.
                switchContent(PaymentMethodWithCardFragment.newInstance(currentScreenWithCard, smartCardId, renewalPackageItem, selectedProductPlanItem, data, payWithMyWallet.isChecked(), promoCode), containerId, true);
            }
        } else if (response.isInvalidToken()) {
            onInvalidToken(response.getMessage());
        } else {
            showWarningMessage(response.getMessage());
        }
    }

    /**
     * Checks connectivity before requesting anything; offline, it shows the no-connection handling
     * instead.
     */
    private void goToNext() {
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            getPaymentOptions();
        } else {
            noInternetConnection();
        }
    }

}
