/*
 * Collects the delivery address in the subscription flow and, once it is valid, opens the payment
 * step. The arguments supply the customer id, optional customer parameters and a CityLookup, which
 * provides the city list and says whether a postcode is required. The promo code and country come
 * from SubscriptionActivity, which must be the host. The city is chosen through SelectCityDialog,
 * whose callback stores it and enables the next button. goToNext then checks the address, city and
 * postcode, builds a DeliveryAddress and switches to PaymentMethodFragment with the selections
 * SubscriptionActivity holds.
 */
package com.calviza.beIN.ui.subscribe.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.city.CityLookup;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.country.city.SelectCityDialog;
import com.calviza.beIN.ui.subscribe.navbar.NavItemView;
import com.calviza.beIN.ui.subscribe.payments.PaymentMethodFragment;
import com.calviza.beIN.ui.subscribe.prosonal.CustomerCollectionParams;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

public class DeliveryDetailsFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_customerID = "customerID";
    private static String ARG_customerParams = "customerParams";
    private static String ARG_CityLookup = "citeylocu[";

    private TextView next;
    private TextView backBtn;
    private EditText address;
    private TextView cityEditText;
    private EditText postcodedittext;
    private TextView postcodeTitle;
    private TextView title;

    private boolean hasActiveUser;

    private CityLookup cityLookup;
    private City currentSelectedCity;
    private String promoCode = "";

    private String customerID;
    private CustomerCollectionParams customerParams;

    private CountryLookupItem country;

    /**
     * Used when customer parameters are available; they are forwarded unchanged to the payment
     * step.
     */
    public static DeliveryDetailsFragment newInstance(String customerID, CityLookup cityLookup, CustomerCollectionParams customerParams) {

        DeliveryDetailsFragment fragment = new DeliveryDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_customerID, customerID);
        args.putParcelable(ARG_customerParams, customerParams);
        args.putParcelable(ARG_CityLookup, cityLookup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the customer parameters out, so customerParams is null after onCreate and null is
     * passed on to PaymentMethodFragment.
     */
    public static DeliveryDetailsFragment newInstance(CityLookup cityLookup, String customerID) {

        DeliveryDetailsFragment fragment = new DeliveryDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_customerID, customerID);
        args.putParcelable(ARG_CityLookup, cityLookup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerID = getArguments().getString(ARG_customerID);
            customerParams = getArguments().getParcelable(ARG_customerParams);
            cityLookup = getArguments().getParcelable(ARG_CityLookup);
            promoCode = SubscriptionActivity.promoCode;
            // The cast throws if the host activity is not a SubscriptionActivity.
            country = ((SubscriptionActivity) requireActivity()).country;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delivery_details, container, false);
        initView(v);

        // Picks which page event is logged: the add-subscription variant when LocalStorageManager
        // reports an active user, the plain one otherwise.
        hasActiveUser = LocalStorageManager.getInstance().hasActiveUser();
        if (hasActiveUser)
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Address_Details_Page_Add_Subscription);
        else EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Address_Details_Page);

        // Shows the required marker beside the postcode title only when the lookup demands a
        // postcode; the same flag drives validation in goToNext.
        if (cityLookup.isPostalCodeRequired()) postcodeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.requered_ic, 0, 0, 0);
        else postcodeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        return v;
    }

    private void selectCityDialog() {

        // With no city list the tap does nothing, so next stays disabled.
        if (cityLookup.getCityList() != null) {
            SelectCityDialog.OnBtnClickListener onBtnClickListener = ( currentSelectedCity) -> {
                // Enabling next here is what makes goToNext reachable, since initView disables it.
                next.setEnabled(true);
                cityEditText.setText("" + currentSelectedCity.getName());
                this.currentSelectedCity = currentSelectedCity;

            };
            // Passes the city list and the previously chosen city, which is null before the first
            // choice.
            SelectCityDialog selectCityDailog = SelectCityDialog.newInstance(cityLookup.getCityList(), currentSelectedCity, onBtnClickListener);
            selectCityDailog.show(getFragmentManager(), "d");
        }
    }

    private void initView(View v) {
        title = v.findViewById(R.id.textView);
        address = v.findViewById(R.id.address);
        cityEditText = v.findViewById(R.id.city_editText);
        postcodeTitle = v.findViewById(R.id.your_postcode_edittext_title);
        postcodedittext = v.findViewById(R.id.your_postcode_edittext);
        backBtn = v.findViewById(R.id.back_btn);
        next = v.findViewById(R.id.next);
        title.setOnClickListener(this);
        next.setEnabled(false);
        next.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        cityEditText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == next) {
            goToNext();
        } else if (view == cityEditText) {
            selectCityDialog();
        } else if (view == backBtn) {
            getActivity().onBackPressed();
        } else if (view == title && isLandscapeTablet()) {
            // Reached only on landscape tablets, where the title also acts as a back button;
            // elsewhere a tap on the title does nothing.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the nav bar step; any exception, such as from a host that is not a
        // SubscriptionActivity or a missing nav bar fragment, is printed rather than thrown.
        try {
            ((SubscriptionActivity) getActivity()).getNavBarFragment().setCurrentSelectedView(NavItemView.Personal_Information);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToNext() {

        String addressText = address.getText().toString();
        String postcodeText = postcodedittext.getText().toString();

        boolean isPostcodeValid = true;
        // When no postcode is required, any text passes, including empty; when one is required, an
        // empty field makes isPostcodeValid false.
        if (cityLookup.isPostalCodeRequired()) isPostcodeValid = !postcodeText.isEmpty();

        if (!addressText.isEmpty() && currentSelectedCity != null && isPostcodeValid) {

            SubscriptionActivity activity = (SubscriptionActivity) getActivity();
            // Falls back to the promo code's package product when no product was chosen directly.
            Product selectedProductToBuy = SubscriptionActivity.selectedProduct;
            if (selectedProductToBuy == null)
                selectedProductToBuy = SubscriptionActivity.promoCodeData.getPackageProduct();

            DeliveryAddress deliveryAddress = new DeliveryAddress();
            deliveryAddress.setFullAddress(addressText);
            deliveryAddress.setCityName(currentSelectedCity.getName());
            // The postcode is stored even when it is empty and not required.
            deliveryAddress.setPostcode(postcodeText);
            switchContent(PaymentMethodFragment.newInstance(customerID, deliveryAddress, selectedProductToBuy, activity.selectedAddonItem, activity.selectedDeviceItem, activity.selectedServiceItem, activity.selectedProductPlanItem, promoCode, customerParams), SubscriptionActivity.container.getId(), true);

        } else {

            // Only the first failing check is reported, in the order address, city, postcode; for
            // example, an empty address with no city shows only the address message.
            if (addressText.isEmpty()) {
                showWarningMessage("Please enter your address.");
            } else if (currentSelectedCity == null) {
                showWarningMessage("Please enter your city.");
            } else if (!isPostcodeValid) {
                showWarningMessage("Please enter your postcode.");
            }
        }
    }

}
