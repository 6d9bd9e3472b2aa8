/*
 * Shows the order summary for a subscription: the chosen package, optional add-on, device, payment
 * plan and service, each with its price, plus a total and a confirm button. In promo-code mode the
 * selections come from the fragment arguments, read in onCreate. Otherwise onCreateView copies
 * them from SubscriptionActivity, so that step must run before any view code reads them. A
 * landscape tablet gets a two-column RecyclerView and a price list built once when the view is
 * created; other layouts use fixed rows that onResume refills. Edit buttons replace this screen
 * with the matching step, and confirm writes the selections back to the activity before routing
 * onward.
 */
package com.calviza.beIN.ui.subscribe.summary;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.DeliveryCityLookup;
import com.calviza.beIN.api.v2.CheckVerifiedDocumentsApi;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.documents.UpdatePersonalInfoFragment;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.addons.AddOnsFragment;
import com.calviza.beIN.ui.subscribe.delivery.DeliveryDetailsFragment;
import com.calviza.beIN.ui.subscribe.devices.DeviceFragment;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.packages.PackagesFragment;
import com.calviza.beIN.ui.subscribe.payments.PaymentMethodFragment;
import com.calviza.beIN.ui.subscribe.plan.PaymentPlanFragment;
import com.calviza.beIN.ui.subscribe.prosonal.PersonalInformationFragment;
import com.calviza.beIN.ui.subscribe.services.ServicesFragment;
import com.calviza.beIN.ui.subscribe.summary.prices.PriceRecord;
import com.calviza.beIN.ui.subscribe.summary.prices.SummaryPricesListViewHolder;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles every click in this screen itself: findViewsForAll and findViews register this fragment
 * as the listener, and onClick tells the sources apart by comparing view identity.
 */
public class SummaryFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_AddonItem = "addon";
    private static final String ARG_DeviceItem = "device";
    private static final String ARG_ServiceItem = "service";
    private static final String ARG_ProductPlanItem = "product_plan";
    private static final String ARG_Product = "product";
    /**
     * This flag switches on promo-code mode: selections come from the arguments
     * and the edit buttons are hidden.
     */
    private static final String ARG_ForPromoCode = "canEdit";
    private static String ARG_PromoCode = "promoCode";

    //data
    private Product selectedProduct;
    private AddonItem selectedAddonItem;
    private DeviceItem selectedDeviceItem;

    private ProductPlanItem selectedProductPlanItem;
    private ServiceItem selectedServiceItem;

    /**
     * Id of the activity's content container that every step replaces; it stays 0 if
     * SubscriptionActivity.container could not be read in findViewsForAll.
     */
    private int containerId;

    private TextView packagePrice, packageTitle;
    private ImageView packageEditBtn;
    private TextView addOnsTitle, addOnsPrice;
    private ImageView addOnsEditBtn;
    private TextView deviceTitle, devicePrice;
    private TextView paymentPlanTitle, paymentPlanPrice, packageUnit, addOnsUnit, deviceUnit;
    private TextView paymentPlanUint;
    private TextView servicesUnit;
    private TextView servicesTitle, servicesBody, servicesPrice;
    private ImageView servicesEditBtn;
    private TextView confirmBtn;
    private CheckBox payWithMyWallet;
    private LoadingDialog loadingDialog;
    private ImageView deviceBtn;
    private ImageView paymentPlanEditBtn;
    private TextView totalAmountPrice;
    private LocalStorageManager localStorageManager;
    private LinearLayout packageContainer, addOnsContainer;
    private LinearLayout deviceContainer;
    private LinearLayout paymentPlanContainer;
    private LinearLayout servicesContainer;
    private TextView title;
    /**
     * Set from the arguments in onCreate; it decides where the selections come from and whether
     * the edit buttons are shown.
     */
    private boolean forPromoCode = false;
    /**
     * Only assigned in promo-code mode (from SubscriptionActivity.promoCode), so it is null on the
     * normal path when goToPayment passes it on.
     */
    private String promoCode;
    private TextView dueDateTextView;

    private RecyclerView summary_list;
    private LinearLayout summaryData;

    /**
     * Tablet-only lookup, called from onCreateView instead of findViews, so the phone row fields
     * such as packageTitle stay null on tablets; initAllViewData skips them there for that reason.
     */
    private void findViewsForTablet(View v) {
        summary_list = v.findViewById(R.id.summary_list);
        summaryData = v.findViewById(R.id.summary_data);

        initDataForTablet();
    }

    /**
     * Builds the tablet grid and the price list once, from the selections as they are when the
     * view is created; unlike the phone rows, nothing here is refreshed in onResume.
     */
    private void initDataForTablet() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        summary_list.setLayoutManager(layoutManager);
        ArrayList<SummaryItem> summaryItems = new ArrayList<>();
        // The package, device, payment plan and service cards are always added, so this relies on
        // those selections being present; only the add-on card is optional.
        summaryItems.add(new SummaryItem(getResources().getString(R.string.package_), selectedProduct));
        if (selectedAddonItem != null) {
            summaryItems.add(new SummaryItem(getResources().getString(R.string.add_on), selectedAddonItem));
        }
        summaryItems.add(new SummaryItem(getResources().getString(R.string.device), selectedDeviceItem));
        summaryItems.add(new SummaryItem(getResources().getString(R.string.payment_plan), selectedProductPlanItem));
        summaryItems.add(new SummaryItem(getResources().getString(R.string.service), selectedServiceItem));
        // The promo flag is handed to the adapter so the cards can match the phone layout, where
        // promo-code mode hides the edit buttons.
        SummaryAdapter summaryAdapter = new SummaryAdapter(getChildFragmentManager(), summaryItems, isLandscapeTablet(), forPromoCode);
        summary_list.setHasFixedSize(true);
        summary_list.setAdapter(summaryAdapter);
        // Routes an edit click by the item's type. A Product that is also an AddonItem goes to the
        // add-ons step and any other Product to packages, so the nested check has to stay ahead of
        // the packages branch.
        summaryAdapter.setOnEditBtnClickListener((item) -> {
            if (item instanceof Product) {
                if (item instanceof AddonItem) {
                    goToAddOnsFragment();
                } else {
                    goToPackages();
                }
            } else if (item instanceof DeviceItem) {
                goToDevice();
            } else if (item instanceof ProductPlanItem) {
                goToProductPlan();
            } else if (item instanceof ServiceItem) {
                goToServices();
            }

        });
        // Price rows for the side panel, in the same order as the cards: package, optional add-on,
        // device, plan, service.
        ArrayList<PriceRecord> records = new ArrayList<>();
        // The package row is marked with setCanAddedToTotal(false), which matches initTotal on
        // phones, where the package price is also left out of the sum.
        PriceRecord recordP = new PriceRecord(selectedProduct.getDisplayName(), selectedProduct.getPrice());
        recordP.setCanAddedToTotal(false);
        // A postpaid plan shows the next due date under the package, using the same text as
        // dueDateTextView in initPackage.
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            recordP.setSubTitle(getString(R.string.due_date_is_on_s, StaticMethods.getNextDueTime()));
        }
        records.add(recordP);
        if (selectedAddonItem != null) {
            records.add(new PriceRecord(selectedAddonItem.getDisplayName(), selectedAddonItem.getPrice()));
        }
        records.add(new PriceRecord(selectedDeviceItem.getDisplayName(), selectedDeviceItem.getPrice()));
        // For a postpaid plan the row is shown with price "0", tagged Postpaid and kept out of the
        // total, just as initTotal skips a postpaid plan's price.
        PriceRecord priceRecord = new PriceRecord(selectedProductPlanItem.getDisplayName(), selectedProductPlanItem.getPrice());
        if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
            priceRecord.setCanAddedToTotal(false);
            priceRecord.setType(ProductPlanItem.Postpaid);
            priceRecord.setPrice("0");
        }
        records.add(priceRecord);
        // The service row is titled with getDescription(), while the phone row in initService uses
        // getDisplayName().
        records.add(new PriceRecord(selectedServiceItem.getDescription(), selectedServiceItem.getPrice()));
        // The holder is created only for its effect of binding the records into summaryData; no
        // reference to it is kept.
        new SummaryPricesListViewHolder(summaryData, records);

    }

    /**
     * Runs for every layout, after the selections are assigned in onCreateView, because it reads
     * the selected product's wallet amount.
     */
    private void findViewsForAll(View v) {

        title = ((TextView) v.findViewById(R.id.textView));
        title.setOnClickListener(this);
        confirmBtn = v.findViewById(R.id.confirm_btn);
        payWithMyWallet = v.findViewById(R.id.pay_with_my_wallet);
        payWithMyWallet.setOnClickListener(this);
        payWithMyWallet.setVisibility(View.GONE);
        // Any exception while reading the wallet, such as a missing product, leaves the amount at
        // 0, so the checkbox stays hidden.
        double walletAmount = 0;
        try {
            walletAmount = selectedProduct.getWalletAmount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This visibility is provisional: onCreateView sets it again and also requires an active
        // user.
        if (walletAmount > 0) {
            payWithMyWallet.setVisibility(View.VISIBLE);
        }
        confirmBtn.setOnClickListener(this);


        // If the static container cannot be read, containerId keeps 0 and only the stack trace is
        // printed.
        try {
            containerId = SubscriptionActivity.container.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone and portrait lookup of the fixed summary rows and their edit buttons. initPackage,
     * initAddOns, initDevice, initPlan, initService and initTotal use these views, and each of
     * them runs only when this method has run.
     */
    private void findViews(View v) {
        dueDateTextView = v.findViewById(R.id.due_date_text);
        packageContainer = v.findViewById(R.id.package_container);
        packageTitle = v.findViewById(R.id.package_title);
        packagePrice = v.findViewById(R.id.package_price);
        packageEditBtn = v.findViewById(R.id.package_edit_btn);

        addOnsContainer = v.findViewById(R.id.add_ons_container);
        addOnsTitle = v.findViewById(R.id.add_ons_title);
        addOnsPrice = v.findViewById(R.id.add_ons_price);
        addOnsEditBtn = v.findViewById(R.id.add_ons_edit_btn);

        deviceContainer = v.findViewById(R.id.device_container);
        deviceTitle = v.findViewById(R.id.device_title);
        devicePrice = v.findViewById(R.id.device_price);
        deviceBtn = v.findViewById(R.id.device_btn);

        paymentPlanContainer = v.findViewById(R.id.payment_plan_container);
        paymentPlanTitle = v.findViewById(R.id.payment_plan_title);
        paymentPlanPrice = v.findViewById(R.id.payment_plan_price);
        paymentPlanEditBtn = v.findViewById(R.id.payment_plan_edit_btn);

        servicesContainer = v.findViewById(R.id.services_container);
        servicesTitle = v.findViewById(R.id.services_title);
        servicesBody = v.findViewById(R.id.services_body_2);
        servicesPrice = v.findViewById(R.id.services_price);
        servicesEditBtn = v.findViewById(R.id.services_edit_btn);

        totalAmountPrice = v.findViewById(R.id.total_price);

        packageUnit = v.findViewById(R.id.package_unit);
        addOnsUnit = v.findViewById(R.id.add_ons_unit);
        deviceUnit = v.findViewById(R.id.device_unit);
        paymentPlanUint = v.findViewById(R.id.payment_plan_uint);
        servicesUnit = v.findViewById(R.id.services_unit);

        servicesEditBtn.setOnClickListener(this);
        paymentPlanEditBtn.setOnClickListener(this);
        deviceBtn.setOnClickListener(this);
        addOnsEditBtn.setOnClickListener(this);
        packageEditBtn.setOnClickListener(this);
    }

    /**
     * Normal checkout path: promo mode is off, so onCreateView takes the selections from
     * SubscriptionActivity.
     */
    public static SummaryFragment newInstance() {
        return newInstance(false);
    }


    /**
     * Promo-code path: each selection is stored as a Parcelable and read back in onCreate only
     * when forPromoCode is true. Passing false here would drop them in favour of the activity's
     * fields.
     */
    public static SummaryFragment newInstance(boolean forPromoCode, Product product, AddonItem selectedAddonItem, DeviceItem selectedDeviceItem, ServiceItem selectedServiceItem, ProductPlanItem selectedProductPlanItem) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ForPromoCode, forPromoCode);
        args.putParcelable(ARG_AddonItem, selectedAddonItem);
        args.putParcelable(ARG_DeviceItem, selectedDeviceItem);
        args.putParcelable(ARG_Product, product);
        args.putParcelable(ARG_ProductPlanItem, selectedProductPlanItem);
        args.putParcelable(ARG_ServiceItem, selectedServiceItem);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the promo flag. With true and no selections in the arguments, onCreate reads
     * null for each one.
     */
    public static SummaryFragment newInstance(boolean forPromoCode) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ForPromoCode, forPromoCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so in promo mode the fields are already set when onCreateView
        // skips the copy from the activity.
        if (getArguments() != null) {
            forPromoCode = getArguments().getBoolean(ARG_ForPromoCode);
            if (forPromoCode) {
                selectedAddonItem = getArguments().getParcelable(ARG_AddonItem);
                selectedDeviceItem = getArguments().getParcelable(ARG_DeviceItem);
                selectedServiceItem = getArguments().getParcelable(ARG_ServiceItem);
                selectedProductPlanItem = getArguments().getParcelable(ARG_ProductPlanItem);

                selectedProduct = getArguments().getParcelable(ARG_Product);
                // The promo code comes from the activity's static field, not from the arguments.
                promoCode = SubscriptionActivity.promoCode;

            }

        }
    }

    /**
     * The order is significant: the selections are assigned first, then findViewsForAll (which
     * reads the wallet amount), then the layout-specific lookup, and the wallet checkbox is
     * decided last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_summury, container, false);
        localStorageManager = LocalStorageManager.getInstance();
        // The event logged depends on whether a token is stored: a non-empty token records the
        // add-subscription event, and an empty one records the subscribe event.
        if (!localStorageManager.getToken().isEmpty()) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Order_Summary_Add_Subscription);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Order_Summary_Subscribe_to_beIN);
        }
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();


        // Without promo mode, every visit copies the activity's current selections, so changes
        // made in other steps show up when this view is created again.
        if (!forPromoCode && activity != null) {
            selectedAddonItem = activity.selectedAddonItem;
            selectedDeviceItem = activity.selectedDeviceItem;
            selectedServiceItem = activity.selectedServiceItem;
            selectedProductPlanItem = activity.selectedProductPlanItem;

            // The product is read from a static field on the activity; if it is null, the package
            // of the promo-code data is used instead.
            selectedProduct = SubscriptionActivity.selectedProduct;
            if (selectedProduct == null) {
                selectedProduct = SubscriptionActivity.promoCodeData.getPackageProduct();
            }
        }

        // Shared views are looked up first, then either the tablet grid or the phone rows.
        findViewsForAll(v);
        if (isLandscapeTablet()) {
            findViewsForTablet(v);
        } else {
            findViews(v);
            // On phones the five edit buttons are shown or hidden together: visible normally and
            // gone in promo-code mode.
            if (!forPromoCode) {
                packageEditBtn.setVisibility(View.VISIBLE);
                addOnsEditBtn.setVisibility(View.VISIBLE);
                paymentPlanEditBtn.setVisibility(View.VISIBLE);
                servicesEditBtn.setVisibility(View.VISIBLE);
                deviceBtn.setVisibility(View.VISIBLE);
            } else {
                packageEditBtn.setVisibility(View.GONE);
                addOnsEditBtn.setVisibility(View.GONE);
                paymentPlanEditBtn.setVisibility(View.GONE);
                servicesEditBtn.setVisibility(View.GONE);
                deviceBtn.setVisibility(View.GONE);
            }
        }

        // This final check overrides the one in findViewsForAll. It adds the active-user
        // condition, so a guest never sees the wallet option even if the product has a wallet
        // amount.
        if (localStorageManager.hasActiveUser() && selectedProduct != null && selectedProduct.getWalletAmount() > 0) {
            payWithMyWallet.setVisibility(View.VISIBLE);
        } else {
            payWithMyWallet.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Refills the phone rows on every resume, then marks Order_Summary in the activity's nav bar;
     * a failed cast or a missing nav bar only prints the stack trace.
     */
    @Override
    public void onResume() {
        super.onResume();
        initAllViewData();
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Order_Summary);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On landscape tablets the grid built in initDataForTablet is left as it is, and its row views
     * were never looked up.
     */
    private void initAllViewData() {
        if (!isLandscapeTablet()) {
            initPackage();
            initAddOns();
            initDevice();
            initPlan();
            initService();
            initTotal();
        }
    }

    /**
     * Shows the service row only when a service is chosen. The optional body is rendered through
     * StaticMethods.changeBoldHtmlInsideText and hidden when the text is empty.
     */
    private void initService() {
        if (selectedServiceItem != null) {
            servicesContainer.setVisibility(View.VISIBLE);
            String desc = selectedServiceItem.getsDesc4();
            String title = selectedServiceItem.getDisplayName() + "";
            if (!desc.isEmpty()) {
                servicesBody.setVisibility(View.VISIBLE);
                servicesBody.setText(StaticMethods.changeBoldHtmlInsideText(getActivity(), desc));
            } else {
                servicesBody.setVisibility(View.GONE);
            }
            servicesTitle.setText(title);
            // A price of exactly "0" shows the free label and hides the currency unit; any other
            // string is shown as it is, so "0.0" would appear as a number.
            if (selectedServiceItem.getPrice().equals("0")) {
                servicesUnit.setVisibility(View.GONE);
                servicesPrice.setText(R.string.free);
            } else {
                servicesPrice.setText(selectedServiceItem.getPrice() + "");
            }
        } else {
            servicesContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Sums the add-on, device, non-postpaid plan and service prices and leaves the package price
     * out. For example, add-on "10", device "0", prepaid plan "25" and service "5" give 40.0,
     * which is shown as "40".
     */
    private void initTotal() {
        double total = 0;
        if (selectedAddonItem != null) {
            total += getParseFloat(selectedAddonItem.getPrice());
        }

        if (selectedDeviceItem != null) {
            total += getParseFloat(selectedDeviceItem.getPrice());

        }
        // A postpaid plan adds nothing now, which matches the "0" price row used on tablets.
        if (selectedProductPlanItem != null) {
            if (!selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid))
                total += getParseFloat(selectedProductPlanItem.getPrice());

        }
        if (selectedServiceItem != null) {
            total += getParseFloat(selectedServiceItem.getPrice());

        }
        String.format(Locale.ENGLISH, "%f", total);
        // The total goes through formatingNumbers, so whole amounts lose their ".00".
        totalAmountPrice.setText(formatingNumbers(total) + "");
    }

    /**
     * Parses a price string as a float and counts any unparseable text as 0. For example, "abc"
     * adds nothing to the total, and "12.5" adds 12.5.
     */
    private float getParseFloat(String salePrice) {
        float value = 0;
        try {
            value = Float.parseFloat(salePrice);
        } catch (NumberFormatException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Formats to exactly two decimals with English digits, no grouping and DecimalFormat's default
     * half-even rounding, then removes ".00". For example, 15.0 becomes "15.00" and then "15",
     * 12.5 becomes "12.50", and 1234.567 becomes "1234.57".
     */
    private String formatingNumbers(Double number) {

        String formattedDoubleAsString = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(number);
        // Only an exact ".00" substring is removed, so "12.50" keeps its trailing zero.
        if (formattedDoubleAsString.contains(".00")) {
            return formattedDoubleAsString.replace(".00", "");
        }
        return formattedDoubleAsString;
    }

    /**
     * Fills the package row and may itself set selectedProduct from the promo-code package when it
     * is still null.
     */
    private void initPackage() {
        if (selectedProduct == null) {
            selectedProduct = SubscriptionActivity.promoCodeData.getPackageProduct();
        }
        if (selectedProduct != null) {
            packageContainer.setVisibility(View.VISIBLE);
            packageTitle.setText(Html.fromHtml(selectedProduct.getDisplayName(), Html.FROM_HTML_MODE_LEGACY) + "");
            dueDateTextView.setVisibility(View.GONE);
            // The due-date line appears only for a postpaid plan, so the plan has to be set
            // whenever a product is.
            if (selectedProductPlanItem.getPlanType().equals(ProductPlanItem.Postpaid)) {
                String dueDate = StaticMethods.getNextDueTime();
                try {
                    dueDateTextView.setVisibility(View.VISIBLE);
                    dueDateTextView.setText(getString(R.string.due_date_is_on_s, dueDate) + "");
                } catch (NumberFormatException e) {
                    dueDateTextView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            // As with the other rows, only the exact string "0" counts as free.
            if (selectedProduct.getPrice().equals("0")) {
                packagePrice.setText(R.string.free);
                packageUnit.setVisibility(View.GONE);
            } else {
                packagePrice.setText(selectedProduct.getPrice() + "");
            }
        } else {
            packageContainer.setVisibility(View.GONE);

        }
    }

    /**
     * The plan row shows the short description and the sale price, while initTotal adds
     * getPrice(), so the row and the total can use different fields.
     */
    private void initPlan() {
        if (selectedProductPlanItem != null) {
            paymentPlanContainer.setVisibility(View.VISIBLE);
            paymentPlanTitle.setText(selectedProductPlanItem.getShortDesc() + "");
            if (selectedProductPlanItem.getSalePrice().equals("0")) {
                paymentPlanPrice.setText(R.string.free);
                paymentPlanUint.setVisibility(View.GONE);
            } else {
                paymentPlanPrice.setText(selectedProductPlanItem.getSalePrice() + "");
            }
        } else {
            paymentPlanContainer.setVisibility(View.GONE);

        }
    }

    /**
     * The add-on row is hidden when no add-on is chosen, which is the only optional selection in
     * the tablet lists.
     */
    private void initAddOns() {
        if (selectedAddonItem != null) {
            addOnsContainer.setVisibility(View.VISIBLE);
            addOnsTitle.setText(selectedAddonItem.getDisplayName() + "");
            if (selectedAddonItem.getPrice().equals("0")) {
                addOnsPrice.setText(R.string.free);
                addOnsUnit.setVisibility(View.GONE);
            } else {
                addOnsPrice.setText(selectedAddonItem.getPrice() + "");
            }
        } else {
            addOnsContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Same free or priced rule as the other rows, applied to the device.
     */
    private void initDevice() {
        if (selectedDeviceItem != null) {
            deviceContainer.setVisibility(View.VISIBLE);
            deviceTitle.setText(selectedDeviceItem.getDisplayName() + "");
            devicePrice.setText(selectedDeviceItem.getPrice() + "");
            if (selectedDeviceItem.getPrice().equals("0")) {
                devicePrice.setText(R.string.free);
                deviceUnit.setVisibility(View.GONE);
            } else {
                devicePrice.setText(selectedDeviceItem.getPrice() + "");
            }
        } else {
            deviceContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Each go-to method replaces this fragment in the activity container; the last argument is
     * true on every call in this class.
     */
    private void goToPackages() {
        switchContent(PackagesFragment.newInstance(), containerId, true);
    }

    /**
     * Opens add-ons for the current product; it does nothing when no product is set.
     */
    private void goToAddOnsFragment() {
        if (selectedProduct != null) {
            switchContent(AddOnsFragment.newInstance(selectedProduct), containerId, true);
        }
    }

    /**
     * Reads the container id straight from the activity rather than using containerId.
     */
    private void goToDevice() {
        switchContent(DeviceFragment.newInstance(selectedProduct.getProductID()), SubscriptionActivity.container.getId(), true);
    }

    private void goToServices() {

        if (selectedDeviceItem != null) {
            switchContent(ServicesFragment.newInstance(selectedDeviceItem), containerId, true);
        }
    }

    private void goToProductPlan() {
        if (selectedServiceItem != null) {
            switchContent(PaymentPlanFragment.newInstance(selectedDeviceItem.getId()), containerId, true);
        }
    }

    /**
     * Routes by view identity: confirm, the wallet checkbox, the five edit buttons, and the title,
     * which acts as a back button.
     */
    @Override
    public void onClick(View view) {
        if (view == confirmBtn) {
            goToNext();
        } else if (view == payWithMyWallet) {
            // Writes the checkbox state straight onto the selected product, which goToNext then
            // puts back on the activity.
            selectedProduct.setPayFromWallet(payWithMyWallet.isChecked());

        } else if (view == servicesEditBtn) {
            goToServices();
        } else if (view == paymentPlanEditBtn) {
            goToProductPlan();
        } else if (view == deviceBtn) {
            goToDevice();
        } else if (view == addOnsEditBtn) {
            goToAddOnsFragment();
        } else if (view == packageEditBtn) {
            goToPackages();
        } else if (view == title) {
            // Delegates to the activity's back handling, the same as the system back key.
            getActivity().onBackPressed();
        }
    }

    private void goToNext() {
        boolean hasActiveUser = localStorageManager.hasActiveUser();
        localStorageManager.getUserID();
        SubscriptionActivity activity = (SubscriptionActivity) getActivity();
        // Writes every selection back to the activity before moving on; goToPayment later reads
        // the product from this static field.
        SubscriptionActivity.selectedProduct = selectedProduct;
        activity.selectedAddonItem = selectedAddonItem;

        activity.selectedDeviceItem = selectedDeviceItem;
        activity.selectedServiceItem = selectedServiceItem;
        activity.selectedProductPlanItem = selectedProductPlanItem;

        // With an active user, the ID documents on file decide: verified, delivery details (an
        // external service) or payment; else personal info and documents first. Without a user,
        // personal information is collected first.
        if (hasActiveUser) {
            CheckVerifiedDocuments();
        } else {
            switchContent(PersonalInformationFragment.newInstance(), containerId, true);
        }

    }

    /**
     * Shows a loading dialog while the API runs; the dialog is closed on any response. A true
     * result goes on to delivery or payment and a false one to updating personal info; a null or
     * unsuccessful response closes the dialog and leaves the user here with no message.
     */
    private void CheckVerifiedDocuments() {
        startLoadingDialog();
        new CheckVerifiedDocumentsApi().setOnResponseListener((response) -> {
            stopLoadingDialog();
            if (response != null) {
                if (response.isSuccess()) {
                    if (response.getData()) {
                        goToDeliveryDetails();
                    } else {
                        switchContent(UpdatePersonalInfoFragment.newInstance(), containerId, true);
                    }
                }
            }
        });

    }

    /**
     * Only with a connection available: it looks up delivery cities for the country and service,
     * then opens delivery details with that data and an empty string.
     */
    private void getDeliveryCityLookup(String countryID, String serviceID) {
        // With no connection nothing happens: no dialog, no message and no navigation.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoadingDialog();
            new DeliveryCityLookup(countryID, serviceID).setOnResponseListener((response) -> {
                stopLoadingDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        try {
                            switchContent(DeliveryDetailsFragment.newInstance(response.getData(), ""), SubscriptionActivity.container.getId(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed lookup shows the server's message and stays on this screen.
                        showWarningMessage(response.getMessage());
                    }
                }

            });
        }
    }

    /**
     * Chooses the next step after verified documents: an external service needs delivery details,
     * and anything else, including no service, goes straight to payment.
     */
    private void goToDeliveryDetails() {

        SubscriptionActivity activity = (SubscriptionActivity) requireActivity();
        if (selectedServiceItem != null && selectedServiceItem.isExternalService()) {
            CountryLookupItem country = activity.country;
            // With no country set on the activity the external-service branch does nothing, so the
            // user stays here.
            if (country != null) {
                getDeliveryCityLookup(country.getId(), selectedServiceItem.getId());
            }
        } else {
            goToPayment();

        }
    }

    /**
     * Opens payment with the product goToNext stored on the activity, falling back to the
     * promo-code package, and with this fragment's other selections and promo code.
     */
    private void goToPayment() {

        Product product = SubscriptionActivity.selectedProduct;
        if (product == null) {
            product = SubscriptionActivity.promoCodeData.getPackageProduct();
        }
        switchContent(PaymentMethodFragment.newInstance("", product, selectedAddonItem, selectedDeviceItem, selectedServiceItem, selectedProductPlanItem, promoCode), containerId, true);

    }

    /**
     * Dismisses only the dialog created by the latest startLoadingDialog call; it does nothing if
     * none was ever shown.
     */
    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each call creates a new dialog and overwrites the stored reference, so start and stop calls
     * must come in pairs for the dialog to close.
     */
    private void startLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loa");
    }
}
