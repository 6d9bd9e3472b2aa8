/*
 * Shows a list of promo code results and lets the user pick one to continue a subscription or
 * payment flow. onCreate reads the items from the fragment arguments, and onCreateView sorts them
 * into events, promotions and packages, each shown in its own section with its own adapter. Only
 * one item can be selected across the three lists: picking in one clears the others, and the pick
 * is kept both in currentSelectedPromoData and in the static SubscriptionActivity.promoCodeData.
 * The next button then routes by promo code type to a payment plan screen, an add-on payment
 * screen, or the device, service, add-on and summary steps, some of them after a network request.
 */
package com.calviza.beIN.ui.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.AddOnLookup;
import com.calviza.beIN.api.GetPaymentOptions;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.payment.options.PaymentOptions;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.main.addons.AddonsPaymentMethodFragment;
import com.calviza.beIN.ui.main.plan.PaymentPlanWithCardFragment;
import com.calviza.beIN.ui.main.plan.ScreenWithCard;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.addons.AddOnsFragment;
import com.calviza.beIN.ui.subscribe.devices.DeviceFragment;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.services.ServicesFragment;
import com.calviza.beIN.ui.subscribe.summary.SummaryFragment;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

import java.util.ArrayList;

public class PromotionDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by both factories and onCreate; a key written under one name and read
     * under another would come back absent.
     */
    private static final String ARG_PromoCodeData = "promoCodeDataList";
    private static  String ARG_promoCodeType = "promoCodeType";
    private static  String ARG_ProductId = "productId";
    private static  String ARG_smartCardId = "smartCardId";
    private static  String ARG_PRODUCTS = "products";
    private static  String ARG_promoCode = "promoCode";
    private RecyclerView recyclerView;
    private TextView title ;
    private TextView backBtn , next;
    private ArrayList<PromoCodeData> promoCodeDataList;
    private LinearLayout root;
    private LoadingViewHolder loadingViewHolder;
    private CountryLookupItem country;
    private AddOnLookup addOnLookup;
    /**
     * One adapter per section. A field stays null while its section has never been filled, which
     * is why every cross-clearing call checks for null first.
     */
    private PromoItemsAdapter promoItemsAdapter,packagesAdapter,eventsAdapter;
    private LoadingDialog loadingDialog;
    private PromoCodeFragment.PromoCodeType promoCodeType;
    private ArrayList<PromoCodeData> promoCodeDataPromotionList = new ArrayList<>();
    private ArrayList<PromoCodeData> promoCodeDataPackagesList = new ArrayList<>();
    private ArrayList<PromoCodeData> promoCodeDataeventsList = new ArrayList<>();
    private RecyclerView packagesRecyclerView , eventsRecyclerView;
    private LinearLayout promotionsContainer,packagesContainer ,eventsContainer;
    /**
     * The single pick across all three sections, or null when nothing is picked; the next button
     * and every navigation method read it.
     */
    private PromoCodeData currentSelectedPromoData;
    /**
     * promoCode is passed on to the payment screens; the three-argument factory stores "0" here.
     */
    private String smartCardId = "",promoCode=null;
    /**
     * Read back from the arguments in onCreate. Only the five-argument factory puts a product list
     * into the bundle.
     */
    ArrayList<Product> productsList = new ArrayList<>();


    /**
     * Factory without products. The promo code is fixed to "0", and no product list is stored, so
     * onCreate reads none back.
     */
    public static PromotionDetailsFragment newInstance(String smartCardId,ArrayList<PromoCodeData> promoCodeData,PromoCodeFragment.PromoCodeType promoCodeType) {
        PromotionDetailsFragment fragment = new PromotionDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_smartCardId, smartCardId);
        args.putString(ARG_promoCode,"0");
        args.putParcelableArrayList(ARG_PromoCodeData,promoCodeData);
        args.putSerializable(ARG_promoCodeType,promoCodeType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that also carries the entered promo code and a product list. onCreate turns each
     * product into an extra item when the type value is "1".
     */
    public static PromotionDetailsFragment newInstance(String smartCardId ,ArrayList<PromoCodeData> promoCodeData ,PromoCodeFragment.PromoCodeType promoCodeType,
                                                       String promoCode, ArrayList<Product> products
    ) {
        PromotionDetailsFragment fragment = new PromotionDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_smartCardId, smartCardId);
        args.putString(ARG_promoCode, promoCode);
        args.putParcelableArrayList(ARG_PromoCodeData,promoCodeData);
        args.putParcelableArrayList(ARG_PRODUCTS, products);
        args.putSerializable(ARG_promoCodeType,promoCodeType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, because promoCodeType is dereferenced right after this
        // block.
        if (getArguments() != null) {
            this.promoCode = getArguments().getString(ARG_promoCode);
            this.smartCardId = getArguments().getString(ARG_smartCardId);
            this.promoCodeDataList = getArguments().getParcelableArrayList(ARG_PromoCodeData);
            this.productsList = getArguments().getParcelableArrayList(ARG_PRODUCTS);
            promoCodeType =  (PromoCodeFragment.PromoCodeType) getArguments().getSerializable(ARG_promoCodeType);

        }
        // For type "1" each product passed in is wrapped as an offer and appended to a copy of the
        // received list. onCreate runs once per instance, so the products are added once even if the view
        // is rebuilt.
        if (promoCodeType.getValue().equals("1")){
            // The list is copied before appending, so the list held in the arguments bundle is
            // left unchanged.
            promoCodeDataList = new ArrayList<>(promoCodeDataList);
            for (int i=0;i<productsList.size();i++){
                PromoCodeData data = new PromoCodeData();
                data.setPackageProduct(productsList.get(i));
                promoCodeDataList.add(data);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_details,container,false);
        findViews(view);
        // The country is needed only when no user is active. The cast fails if the host is not a
        // SubscriptionActivity; the exception is printed and country stays null, which later sends
        // an empty country id to the add-on lookup.
        if (!LocalStorageManager.getInstance().hasActiveUser())
            try {
                country = ((SubscriptionActivity)getActivity()).country;
            }catch (Exception e){
                e.printStackTrace();
            }
        // Clears any selection left over from an earlier screen, since nothing is selected when
        // the lists are first built.
        SubscriptionActivity.promoCodeData = null;
        // The three section lists are fields, and onCreateView can run again for the same
        // instance. Without clearing, every item would be added once more each time the view is
        // rebuilt.
        promoCodeDataPackagesList.clear();
        promoCodeDataeventsList.clear();
        promoCodeDataPromotionList.clear();
        for (int i = 0 ; i < promoCodeDataList.size() ; i++){
            PromoCodeData promoCodeData = promoCodeDataList.get(i);
            Product product = promoCodeData.getPackageProduct();
            // Items without a product are dropped. The events check comes first, so a product with
            // entity type "7" that is also marked as a promo goes to events, not promotions.
            if (product != null )
                if (product.getProductEntityTypeId() != null && product.getProductEntityTypeId().equals("7")) promoCodeDataeventsList.add(promoCodeData);
                else if (product.getIsPromo()) promoCodeDataPromotionList.add(promoCodeData);
                else promoCodeDataPackagesList.add(promoCodeData);
        }
        // Fill order does not affect the result, because each section only keeps a reference to
        // the other adapters and checks them at click time.
        initPromoDetailsList(promoCodeDataPromotionList);
        initeventsLst(promoCodeDataeventsList);
        initPackagesList(promoCodeDataPackagesList);

        return view;
    }


    /**
     * Fills the promotions section. An empty list hides the section and creates no adapter. A
     * landscape tablet uses a three-column grid; any other device uses a single column.
     */
    private void initPromoDetailsList(ArrayList<PromoCodeData> dataList){
        if (dataList.isEmpty()){
            promotionsContainer.setVisibility(View.GONE);
            return;
        }
        promotionsContainer.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) layoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(layoutManager);
        promoItemsAdapter = new PromoItemsAdapter(getParentFragmentManager(),dataList,isLandscapeTablet());
        recyclerView.setAdapter(promoItemsAdapter);
        // Starts the new adapter with nothing selected, in line with the static selection that
        // onCreateView just cleared.
        promoItemsAdapter.clearAllSelected();
        promoItemsAdapter.setOnPromoSelectListener(new OnPromoSelectListener() {
            @Override
            public void onPromoItemSelected(PromoCodeData promoCodeData) {
                // Picking here clears the other two sections, so at most one item is ever selected
                // across them.
                if (packagesAdapter !=null){
                    packagesAdapter.clearAllSelected();
                    packagesAdapter.notifyDataSetChanged();
                }

                if (eventsAdapter !=null){
                    eventsAdapter.clearAllSelected();
                    eventsAdapter.notifyDataSetChanged();
                }

                currentSelectedPromoData = promoCodeData;
                SubscriptionActivity.promoCodeData = promoCodeData;
                // Clears any product picked on another path, so goToSummary falls back to the
                // product of this promo item.
                SubscriptionActivity.selectedProduct = null;
                changeNextBtnBg();

            }

            @Override
            public void onNoSelection() {
                if (packagesAdapter !=null){
                    packagesAdapter.clearAllSelected();
                    packagesAdapter.notifyDataSetChanged();
                }

                if (eventsAdapter !=null){
                    eventsAdapter.clearAllSelected();
                    eventsAdapter.notifyDataSetChanged();
                }

                currentSelectedPromoData =null;
                SubscriptionActivity.promoCodeData = null;
                changeNextBtnBg();
            }
        });

    }

    /**
     * Same setup as the promotions section, for packages. The listener clears the promotions and
     * events adapters instead.
     */
    private void initPackagesList(ArrayList<PromoCodeData> dataList){
        if (dataList.isEmpty()){
            packagesContainer.setVisibility(View.GONE);
            return;
        }
        packagesContainer.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) layoutManager = new GridLayoutManager(getActivity(),3);
        packagesRecyclerView.setLayoutManager(layoutManager);
        packagesAdapter = new PromoItemsAdapter(getParentFragmentManager(),dataList,isLandscapeTablet());
        packagesRecyclerView.setAdapter(packagesAdapter);
        packagesAdapter.clearAllSelected();
        packagesAdapter.setOnPromoSelectListener(new OnPromoSelectListener() {
            @Override
            public void onPromoItemSelected(PromoCodeData promoCodeData) {
                if (promoItemsAdapter !=null){
                    promoItemsAdapter.clearAllSelected();
                    promoItemsAdapter.notifyDataSetChanged();
                }

                if (eventsAdapter !=null){
                    eventsAdapter.clearAllSelected();
                    eventsAdapter.notifyDataSetChanged();
                }

                currentSelectedPromoData = promoCodeData;
                SubscriptionActivity.promoCodeData = promoCodeData;
                SubscriptionActivity.selectedProduct = null;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {

                if (promoItemsAdapter !=null){
                    promoItemsAdapter.clearAllSelected();
                    promoItemsAdapter.notifyDataSetChanged();
                }

                if (eventsAdapter !=null){
                    eventsAdapter.clearAllSelected();
                    eventsAdapter.notifyDataSetChanged();
                }
                currentSelectedPromoData =null;
                SubscriptionActivity.promoCodeData = null;
                changeNextBtnBg();
            }
        });

    }

    /**
     * Same setup for events, meaning products with entity type "7". Selecting here clears the
     * promotions and packages adapters.
     */
    private void initeventsLst(ArrayList<PromoCodeData> dataList) {
        if (dataList.isEmpty()) {
            eventsContainer.setVisibility(View.GONE);
            return;
        }
        eventsContainer.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if (isLandscapeTablet()) layoutManager = new GridLayoutManager(getActivity(), 3);
        eventsRecyclerView.setLayoutManager(layoutManager);
        eventsAdapter = new PromoItemsAdapter(getParentFragmentManager(), dataList, isLandscapeTablet());
        eventsRecyclerView.setAdapter(eventsAdapter);
        eventsAdapter.clearAllSelected();
        eventsAdapter.setOnPromoSelectListener(new OnPromoSelectListener() {
            @Override
            public void onPromoItemSelected(PromoCodeData promoCodeData) {
                if (promoItemsAdapter != null) {
                    promoItemsAdapter.clearAllSelected();
                    promoItemsAdapter.notifyDataSetChanged();
                }

                if (packagesAdapter != null) {
                    packagesAdapter.clearAllSelected();
                    packagesAdapter.notifyDataSetChanged();
                }

                currentSelectedPromoData = promoCodeData;
                SubscriptionActivity.promoCodeData = promoCodeData;
                SubscriptionActivity.selectedProduct = null;
                changeNextBtnBg();
            }

            @Override
            public void onNoSelection() {

                if (promoItemsAdapter != null) {
                    promoItemsAdapter.clearAllSelected();
                    promoItemsAdapter.notifyDataSetChanged();
                }

                if (packagesAdapter != null) {
                    packagesAdapter.clearAllSelected();
                    packagesAdapter.notifyDataSetChanged();
                }

                currentSelectedPromoData = null;
                SubscriptionActivity.promoCodeData = null;
                changeNextBtnBg();
            }
        });

    }

    /**
     * Binds the views and wires the three clickable ones to onClick. loadingViewHolder wraps the
     * root layout.
     */
    private void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        promotionsContainer = (LinearLayout) view.findViewById(R.id.promotions_container);
        packagesContainer = (LinearLayout) view.findViewById(R.id.packages_container);
        packagesRecyclerView = (RecyclerView) view.findViewById(R.id.packages_recyclerView );

        eventsContainer = (LinearLayout) view.findViewById(R.id.events_container);
        eventsRecyclerView = (RecyclerView) view.findViewById(R.id.events_recyclerView );

        root = (LinearLayout) view.findViewById(R.id.root);
        loadingViewHolder = new LoadingViewHolder(root);

        title = (TextView) view.findViewById(R.id.textView);
        backBtn = (TextView) view.findViewById(R.id.back_btn);
        next = (TextView) view.findViewById(R.id.next);

        backBtn.setOnClickListener(this);
        next.setOnClickListener(this);
        // The title acts as a back button only on landscape tablets; onClick ignores it elsewhere.
        title.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Selection is cleared in every adapter before leaving, but the selection itself stays in
        // currentSelectedPromoData, which the routing below reads. The adapters are not refreshed
        // here, since the screen is about to be replaced.
        if (v == next){
            if (packagesAdapter !=null)
                packagesAdapter.clearAllSelected();
            if (eventsAdapter!=null)
                eventsAdapter.clearAllSelected();
            if (promoItemsAdapter!=null)
               promoItemsAdapter.clearAllSelected();
            // Installments and PromotionsAndUpgradeAndRenew both open the payment plan screen.
            // Add_Ons fetches payment options for the selected add-on.
            // Packages_and_Add_Subscription goes through the step chain in goToNext. Any other
            // type does nothing.
            switch (promoCodeType) {
                case Installments:
                    this.goToPromotion(currentSelectedPromoData);
                    break;
                case Add_Ons:
                    this.goToAddonPaymnet(currentSelectedPromoData);
                    break;
                case Packages_and_Add_Subscription:
                    this.goToNext();
                    break;
                case  PromotionsAndUpgradeAndRenew:
                    this.goToPromotion(currentSelectedPromoData);
                    break;
                default:
                    break;
            }
        }else if (v == title){
            if(isLandscapeTablet())
                getActivity().onBackPressed();
        }else if (v == backBtn){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks Packages as the current item in the host's navigation bar. Under any other host
        // the cast throws, and the exception is only printed.
        try {
            ((SubscriptionActivity)getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Packages);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /************************************  get add ons ********************************************/

    private void getAddOns(){
        // Loading starts only when a connection is available. Otherwise the user gets the
        // no-connection handling from BaseFragment and nothing else changes.
        if (StaticMethods.isConnectionAvailable(getActivity())){
            startLoading();
            String countryId = "";
            // With no country an empty id is sent. The product id always comes from the current
            // pick, so currentSelectedPromoData must be non-null here.
            if (country != null ) countryId = country.getId();
            // The lookup is kept in a field so that onDestroy can cancel it while a request is
            // still pending.
            addOnLookup = new AddOnLookup(countryId ,currentSelectedPromoData.getPackageProduct().getProductID());
            addOnLookup.setOnResponseListener(response -> {
                try {
                    // Re-attaches the next button's listener once the lookup answers. The loading
                    // dialog is then closed, and a null response leaves the screen as it is.
                    next.setOnClickListener(this);
                    stopLoading();
                    if (response!=null) {
                        handleGetAddOns(response);
                    }
                }catch (Exception e){
                    e.printStackTrace();;
                }
            });
        }else {
            noInternetConnection();
        }
    }


    /**
     * Chooses the next step for the current pick. A type value of "1" always goes to the add-on
     * lookup, whatever the promotion type. Otherwise promotion types "1" and "4" lead either to a
     * step or to the item's error message, and any other promotion type does nothing.
     */
    private void goToNext() {
        String promotionType = currentSelectedPromoData.getPromotionType();
        boolean hasError = currentSelectedPromoData.getHasError();
        if (promoCodeType.getValue().equals("1")){
            getAddOns();
        }else if (promotionType.equals("1") && !hasError){
            // Goes to the first missing step. With no device the device screen opens; with a
            // device but no service, the service screen; with both, the summary. For example, an
            // item with a device but no service opens ServicesFragment.
            DeviceItem deviceItem = currentSelectedPromoData.getDeviceItem();
            if (deviceItem == null)
                goToDevice(currentSelectedPromoData.getPackageProduct());
            else if (currentSelectedPromoData.getServiceItem() == null)
                goToService(deviceItem);
            else goToSummary(currentSelectedPromoData);
        }else if (promotionType.equals("1") && hasError){
            showWarningMessage(currentSelectedPromoData.getErrorMessage());
        }else if (promotionType.equals("4") && !hasError){
            goToAddons();
        }else if (promotionType.equals("4") && hasError){
            showWarningMessage(currentSelectedPromoData.getErrorMessage());
        }

    }

    /**
     * Opens service selection for the chosen device in the subscription container and adds the
     * change to the back stack.
     */
    private void goToService(DeviceItem deviceItem) {
        Fragment fragment = ServicesFragment.newInstance(deviceItem);
        switchContent(fragment,SubscriptionActivity.container.getId(),true);
    }

    /**
     * Opens device selection for the product's id and adds the change to the back stack.
     */
    private void goToDevice(Product productItem) {
        Fragment fragment = DeviceFragment.newInstance(productItem.getProductID());
        switchContent(fragment,R.id.container,true);
    }

    /**
     * Fetches add-ons only when the pick has a package product, because getAddOns reads that
     * product's id.
     */
    private void goToAddons() {
        if (currentSelectedPromoData.getPackageProduct() != null)
            getAddOns();
    }

    private void handleGetAddOns(BaseResponse<ArrayList<AddonItem>> response){

        // On success, an empty add-on list skips straight to device selection for the package. A
        // non-empty list opens the add-on screen with that product. On failure the server message
        // is shown.
        if (response.isSuccess()){
            ArrayList<AddonItem> list = response.getData();
            Product product = currentSelectedPromoData.getPackageProduct();
            if (list.isEmpty()){
                goToDevice(product);
            }else {
                Fragment fragment = AddOnsFragment.newInstance(product,list);
                switchContent(fragment, SubscriptionActivity.container.getId(),true);
            }
        }else showWarningMessage(response.getMessage());

    }

    /**
     * Next is enabled only while something is selected; every selection callback calls this after
     * updating the pick.
     */
    private void changeNextBtnBg() {
        if (currentSelectedPromoData==null ){
            next.setEnabled(false);
        }else next.setEnabled(true);
    }

    private void goToSummary(PromoCodeData promoCodeData) {
        SubscriptionActivity subscriptionActivity = (SubscriptionActivity) getActivity();
        // Returns when the fragment is no longer attached, because the summary needs the host
        // activity's container.
        if (subscriptionActivity == null) return;
        // A product picked elsewhere takes priority. The selection listeners set it to null, so
        // after a pick on this screen the summary uses the package product of the selected promo
        // item.
        Product product  = SubscriptionActivity.selectedProduct;
        if (product == null ) product = SubscriptionActivity.promoCodeData.getPackageProduct();
        int containerId = SubscriptionActivity.container.getId();
        // The summary receives the add-on, device, service and plan stored on the promo item, and
        // true as its first argument.
        Fragment fragmentSummary = SummaryFragment.newInstance(true, product, promoCodeData.getAddonItem()
                , promoCodeData.getDeviceItem(), promoCodeData.getServiceItem(), promoCodeData.getProductPlanItem());
        switchContent(fragmentSummary,containerId,true);

    }

    /**
     * Opens the payment plan screen in Promotions mode with the smart card id, the item's package
     * product and the stored promo code, in the main container with back stack.
     */
    private void goToPromotion(PromoCodeData promoCodeData){
        Product product = promoCodeData.getPackageProduct();
        promoCodeData.getProductPlanItem();

        Fragment fragment = PaymentPlanWithCardFragment.newInstance(ScreenWithCard.Promotions , smartCardId , product ,promoCode);
        switchContent(fragment, MainActivity.containerId,true);
    }

    /**
     * Shows loading first; the response listener closes it. The add-on id is sent in square
     * brackets, so an id of 42 becomes "[42]". The pick must carry an add-on item.
     */
    private void goToAddonPaymnet(PromoCodeData promoCodeData) {
        startLoading();
        String addOnProductId = "[" + promoCodeData.getAddonItem().getProductID() +"]";
        new GetPaymentOptions.Builder(smartCardId)
                .setPackageIds(addOnProductId)
                .setOnResponseListener(response -> {
                    try {
                        stopLoading();
                        if (response!=null) {
                            handlePaymentOptions(response,promoCodeData);
                        }
                    }catch (Exception e){
                        e.printStackTrace();;
                    }
                });
    }

    private void handlePaymentOptions(BaseResponse<PaymentOptions> response,PromoCodeData promoCodeData) {
        // Opens the add-on payment screen only for a successful response with data. A successful
        // response without data leaves the screen unchanged, with loading already closed.
        if (response.isSuccess()){
            PaymentOptions paymentOptions = response.getData();
            if (paymentOptions!=null){
                // The payment screen takes a list, so the single selected add-on is wrapped in a
                // one-item list.
                ArrayList<AddonItem> addonItemList = new ArrayList<>();
                addonItemList.add(promoCodeData.getAddonItem());
                Fragment fragment = AddonsPaymentMethodFragment.newInstance(smartCardId ,paymentOptions,addonItemList ,promoCode,false);
                switchContent(fragment,MainActivity.containerId,true);
            }
        }else {
            // An invalid token goes to BaseFragment's handler; any other failure shows the server
            // message.
            if (response.isInvalidToken())
                onInvalidToken(response.getMessage());
            else showWarningMessage(response.getMessage());
        }
    }

    /************************* Loading *********************************/

    private void startLoading(){
        // Each call creates a new dialog and replaces the field, so stopLoading can only dismiss
        // the most recent one.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(),"loading");
    }

    private void stopLoading(){
        // Safe to call before any loading has started, because of the null check.
        if (loadingDialog!=null) loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending add-on lookup so that its listener does not run after the fragment is
        // destroyed. Nothing is cancelled for the payment options request.
        if (addOnLookup!=null)
            addOnLookup.cancel(true);
    }

}
