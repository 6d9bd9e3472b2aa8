/*
 * Shows the gift order summary, the step before order confirmation. It reads a Gift and a
 * CreateGiftData from its arguments and lists the package, device, payment plan and service with
 * their prices. On landscape tablets it fills a two-column RecyclerView of summary cards plus a
 * list of price records; on other devices it fills fixed text views and sums a total. Next opens
 * GiftPaymentFragment with the same two objects, and the package edit controls reopen
 * GiftsFragment in update mode with createGiftData.
 */
package com.calviza.beIN.ui.main.gift.summary;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CreateGiftData;
import com.calviza.beIN.beans.Gift;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.gift.list.GiftsFragment;
import com.calviza.beIN.ui.main.gift.payment.GiftPaymentFragment;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavBarFragmentForGift;
import com.calviza.beIN.ui.subscribe.navbar.gift.NavItemGifts;
import com.calviza.beIN.ui.subscribe.packages.GeneralItem;
import com.calviza.beIN.ui.subscribe.summary.SummaryAdapter;
import com.calviza.beIN.ui.subscribe.summary.SummaryItem;
import com.calviza.beIN.ui.subscribe.summary.prices.PriceRecord;
import com.calviza.beIN.ui.subscribe.summary.prices.SummaryPricesListViewHolder;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class GiftSummaryFragment extends BaseFragment implements View.OnClickListener{

    /**
     * These key strings match GiftPaymentFragment's, and both fragments carry the same pair of
     * objects through newInstance.
     */
    private static String ARG_CreateGiftData = "createGiftData";
    private static final String ARG_Gift = "param1";

    private Gift gift;
    private CreateGiftData createGiftData;

    /**
     * Container that the tablet price-record list is built into.
     */
    private LinearLayout root;
    private TextView title;
    private RecyclerView summary_list;

    private TextView packageTitle;
    private TextView packagePrice;
    private TextView deviceTitle;
    private TextView devicePrice;
    private TextView paymentPlanTitle;
    private TextView paymentPlanPrice;
    private TextView servicesTitle;
    private TextView servicesPrice;
    private ImageView packageEditBtn;

    private TextView next;

    private String mParam1;
    private TextView totalPriceUnit;
    private TextView totalAmountPrice;

    public GiftSummaryFragment() {
        // Required empty public constructor
    }

    public static GiftSummaryFragment newInstance(Gift gift, CreateGiftData createGiftData) {
        GiftSummaryFragment fragment = new GiftSummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_Gift, gift);
        args.putParcelable(ARG_CreateGiftData, createGiftData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gift = getArguments().getParcelable(ARG_Gift);
            createGiftData = getArguments().getParcelable(ARG_CreateGiftData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_summary, container, false);

        // initView runs before either branch because it assigns root, which the tablet price list
        // needs, and wires the next and title listeners.
        initView(view);

        EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Gift_Order_Summary);

        if (isLandscapeTablet()) {
            summary_list = view.findViewById(R.id.summary_list);
            initDataForTablet();
        } else {
            initViewForMobile(view);
            initDataForMoblie();
        }
        return view;
    }

    /**
     * Builds one summary card each for package, device, payment plan and service, shown in two
     * columns. It then builds a separate price-record list rendered into root.
     */
    private void initDataForTablet() {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        summary_list.setLayoutManager(gridLayoutManager);

        ArrayList<SummaryItem> summaryItems = new ArrayList<>();
        GeneralItem packageGiftPac = new GeneralItem();
        packageGiftPac.setDisplayName(gift.getProductName() + "");
        packageGiftPac.setDescription(gift.getProductName()+ "");
        packageGiftPac.setPrice(gift.getPrice()+ "");

        SummaryItem packageSumItem = new SummaryItem(getResources().getString(R.string.package_), packageGiftPac);
        // Only the package card shows an edit icon. The adapter's edit callback ignores which item
        // was tapped and always calls goToGift.
        packageSumItem.setShowEditIcon(true);
        summaryItems.add(packageSumItem);

        GeneralItem deviceItem = new GeneralItem();
        deviceItem.setDisplayName(gift.getSTBName() + "");
        deviceItem.setPrice(gift.getSTBPrice() + "");
        deviceItem.setDescription(gift.getSTBDesc()+ "");
        SummaryItem deviceSumItem= new SummaryItem(getResources().getString(R.string.device), deviceItem);
        summaryItems.add(deviceSumItem);

        // The payment-plan card reuses gift.getPrice(), the same price the package card shows.
        GeneralItem paymentPlan = new GeneralItem();
        paymentPlan.setDisplayName(gift.getShortDesc() + "");
        paymentPlan.setPrice(gift.getPrice() + "");
        paymentPlan.setDescription(gift.getLongDesc()+ "");
        SummaryItem paymentPlanItem= new SummaryItem(getResources().getString(R.string.payment_plan), paymentPlan);
        summaryItems.add(paymentPlanItem);

        GeneralItem serviceItem = new GeneralItem();
        serviceItem.setDisplayName(gift.getService() + "");
        serviceItem.setPrice(gift.getServiceCharges() + "");
        serviceItem.setDescription(gift.getServiceDesc()+ "");
        SummaryItem serviceSummaryItem = new SummaryItem(getResources().getString(R.string.service), serviceItem);
        summaryItems.add(serviceSummaryItem);
        SummaryAdapter summaryAdapter = new SummaryAdapter(getChildFragmentManager(), summaryItems, isLandscapeTablet(),true);
        summary_list.setAdapter(summaryAdapter);
        summaryAdapter.setOnEditBtnClickListener(item -> goToGift());

        ArrayList<PriceRecord> priceRecords = new ArrayList<>();

        PriceRecord packagePriceRecord = new PriceRecord(gift.getProductName(), gift.getPrice());
        // The package record is flagged with setCanAddedToTotal(false), and the payment-plan
        // record added last carries the same getPrice() value.
        packagePriceRecord.setCanAddedToTotal(false);
        priceRecords.add(packagePriceRecord);

        priceRecords.add(new PriceRecord(gift.getSTBName(), gift.getSTBPrice()));
        priceRecords.add(new PriceRecord(gift.getService(), gift.getServiceCharges()));
        priceRecords.add(new PriceRecord(gift.getShortDesc(), gift.getPrice()));

        // The holder is built only for its effect on root; the instance is not kept.
        new SummaryPricesListViewHolder(root,priceRecords);

    }

    /**
     * Adds the device, service and package prices, parsing each string with Float.parseFloat. A
     * null string throws NullPointerException and a non-numeric one throws NumberFormatException.
     * Example: "50", "10" and "100" add up to 160.0, shown as "160". VAT is not included here.
     */
    private void initTotal() {
        double total = 0;
        total += Float.parseFloat(gift.getSTBPrice());
        total += Float.parseFloat(gift.getServiceCharges());
        total += Float.parseFloat(gift.getPrice());
        totalAmountPrice.setText(""+formatingNumbers(total));
    }

    /**
     * Example: 160.0 formats as "160.00" and has ".00" removed to give "160", while 12.5 stays
     * "12.50". Locale.ENGLISH keeps '.' as the separator so the check can match.
     */
    private String formatingNumbers(Double value) {
        DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String s = df.format(value);
        if (s.contains(".00")) {
            s = s.replace(".00", "");
        }


        return s;
    }
    /**
     * Hands the unchanged gift and createGiftData to the confirmation screen.
     */
    private void goToPaymentFragment() {
        GiftPaymentFragment giftPaymentFragment = GiftPaymentFragment.newInstance(gift,createGiftData);
        switchContent(giftPaymentFragment, MainActivity.containerId, true);
    }

    private void initDataForMoblie() {
        // Only the product name is parsed as HTML, in legacy mode. Concatenating it with "" turns
        // the result into plain text, so styling is dropped, and a null getter in the lines below
        // shows as "null".
        packageTitle.setText("" + Html.fromHtml(gift.getProductName(), Html.FROM_HTML_MODE_LEGACY));
        packagePrice.setText(gift.getPrice() + "");
        deviceTitle.setText(gift.getSTBName() + "");
        devicePrice.setText(gift.getSTBPrice() + "");
        // The mobile layout titles the payment plan with the long description, while the tablet
        // card names it with the short one.
        paymentPlanTitle.setText(gift.getLongDesc() + "");
        paymentPlanPrice.setText(gift.getPrice() + "");
        servicesTitle.setText(gift.getService() + "");
        servicesPrice.setText(gift.getServiceCharges() + "");
        // Runs last because totalAmountPrice is only bound in initViewForMobile.
        initTotal();
    }

    private void initView(View view) {
        root = view.findViewById(R.id.root);
        title = view.findViewById(R.id.textView);
        title.setOnClickListener(this);

        next = view.findViewById(R.id.next);
        next.setOnClickListener(this);


        // When the gift nav bar child fragment is present, it highlights the summary step.
        NavBarFragmentForGift navBarFragmentForGift = (NavBarFragmentForGift) getChildFragmentManager().findFragmentById(R.id.NavBarFragmentForGift);
        if (navBarFragmentForGift != null) {
            navBarFragmentForGift.setCurrentSelectedView(NavItemGifts.GiftSummary);
        }
    }

    private void initViewForMobile(View view) {
        packageTitle = view.findViewById(R.id.package_title);
        packagePrice = view.findViewById(R.id.package_price);
        deviceTitle = view.findViewById(R.id.device_title);
        devicePrice = view.findViewById(R.id.device_price);
        paymentPlanTitle = view.findViewById(R.id.payment_plan_title);
        paymentPlanPrice = view.findViewById(R.id.payment_plan_price);
        servicesTitle = view.findViewById(R.id.services_title);
        servicesPrice = view.findViewById(R.id.services_price);
        packageEditBtn = view.findViewById(R.id.package_edit_btn);
        // This edit button exists only in the mobile path; on tablets, editing goes through the
        // adapter's edit icon.
        packageEditBtn.setOnClickListener(this);

        totalPriceUnit = view.findViewById(R.id.total_unit);
        totalAmountPrice = view.findViewById(R.id.total_price);
    }

    @Override
    public void onClick(View v) {
        if (v == next) {
            goToPaymentFragment();
        } else if (v == title) {
            // A title tap goes back only on landscape tablets.
            if (isLandscapeTablet()) {
                getActivity().onBackPressed();
            }

        } else if(v == packageEditBtn){
            goToGift();
        }
    }

    /**
     * Opens GiftsFragment through newInstanceFroUpdate with the current createGiftData, placed
     * into MainActivity.containerId.
     */
    private void goToGift() {
        GiftsFragment giftsFragment = GiftsFragment.newInstanceFroUpdate(createGiftData);
        switchContent(giftsFragment, MainActivity.containerId, true);
    }
}
