/*
 * Screen where the user types a promo code and submits it from the button or the keyboard's Done
 * action. A submission stores the code on SubscriptionActivity, shows a loading dialog and starts
 * a lookup keyed by smart card id for an active user on any type but
 * Packages_and_Add_Subscription, and by country id otherwise. On success the field is cleared and
 * the returned items, with the type, code, smart card id and product list, open
 * PromotionDetailsFragment; on failure the server message is shown. The type must be set, through
 * newInstance or setPromoCodeType, before a submission.
 */
package com.calviza.beIN.ui.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.ProductsLookup;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.api.v2.GetPromoCodeDetials;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.util.LocalStorageManager;

import java.util.ArrayList;

public class PromoCodeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static String ARG_Type = "type";
    private static String ARG_SmartCardId = "smartCardId";
    private static String ARG_CountryId = "countryId";


    private EditText promoEditText;
    private TextView submitBtn;
    private LoadingDialog loadingDialog;
    private GetPromoCodeDetials getPromoCodeDetials;

    private String smartCardId = "";
    private String countryId;

    private String promo_code;
    private ProductsLookup productsLookup;

    private ArrayList<Product> productsList = new ArrayList<>();

    /**
     * Request type, whose getValue is the string sent with the lookup. Installments and
     * PromotionsAndUpgradeAndRenew both send "3", so the value alone does not tell them apart.
     */
    public enum PromoCodeType {
        Installments("3"),
        Packages_and_Add_Subscription("1"),
        Add_Ons("2"),
        PromotionsAndUpgradeAndRenew("3");


        private final String value;

        PromoCodeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private PromoCodeType promoCodeType;

    private void initView(View view) {
        promoEditText = view.findViewById(R.id.promo_editText);
        submitBtn = view.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        // Done on the soft keyboard submits like the button; returning true consumes that action,
        // and other actions fall through to default handling.
        promoEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                getPromoCodeDetails();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (submitBtn == v) {
            getPromoCodeDetails();
        }
    }

    private void getPromoCodeDetails() {
        // The text is not trimmed, so only a truly empty field is rejected; spaces alone are sent
        // as a code.
        promo_code = promoEditText.getText().toString();
        if (!promo_code.isEmpty()) {
            String promoType = promoCodeType.getValue();
            startLoading();
            // Stored in a static field before the request, so it is set even when the lookup
            // fails.
            SubscriptionActivity.promoCode = promo_code;
            // Example: a logged-in user on Add_Ons looks up by smart card id with "2"; a guest, or
            // anyone on Packages_and_Add_Subscription, looks up by countryId, which is null unless
            // setCountryId was called.
            if (LocalStorageManager.getInstance().hasActiveUser() && promoCodeType != PromoCodeType.Packages_and_Add_Subscription) {
                getPromoCodeDetials = GetPromoCodeDetials.newInstanceWithSmartCard(smartCardId, promoType, promo_code);
            } else {
                getPromoCodeDetials = GetPromoCodeDetials.newInstanceWithCountryId(countryId, promoType, promo_code, null);
            }
            getPromoCodeDetials.setOnResponseListener(response -> {
                // The dialog is dismissed on every reply; a null reply then shows nothing.
                stopLoading();

                if (response != null) {
                    if (response.isSuccess()) {
                        //successful code
                        promoEditText.setText("");

                        goToPromotionDetailsFragment(response.getData());
                    } else {
                        //incorrect code
                        showWarningMessage(response.getMessage());
                        if (response.isInvalidToken()) {
                            onInvalidToken(response.getMessage());
                        }
                    }
                }
            });


        } else {
            showWarningMessage("Please enter a promo code.");
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the last started lookup, if any, before the fragment goes away.
        if (getPromoCodeDetials != null) {
            getPromoCodeDetials.cancel(true);
        }
        super.onDestroy();
    }

    private void startLoading() {
        // Each call creates and shows a new dialog; loadingDialog keeps only the latest, which is
        // the one stopLoading dismisses.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "loading");
    }

    private void stopLoading() {
        // DialogFragment.dismiss can throw, for example after the host state is saved; the error
        // is only printed.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * go to promotion fragment details
     *
     * @param promoCodeData :data
     */
    private void goToPromotionDetailsFragment(ArrayList<PromoCodeData> promoCodeData) {
        switchContent(PromotionDetailsFragment.newInstance(smartCardId, promoCodeData, promoCodeType, promo_code, this.productsList), MainActivity.containerId, true);
    }

    public void setPromoCodeType(PromoCodeType promoCodeType) {
        this.promoCodeType = promoCodeType;
    }


    public void setSmartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }


    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }


    public void setProducts(ArrayList<Product> productsList) {
        // The list object itself is kept, and only while the current one is empty: after
        // setProducts(a) with a non-empty a, a later setProducts(b) is ignored, while an empty a
        // leaves room for the next call.
        if (this.productsList.isEmpty()) {
            this.productsList = productsList;
        }
    }

    public PromoCodeFragment() {
        // Required empty public constructor
    }

    public static PromoCodeFragment newInstance(PromoCodeType promoCodeType, String smartCardId) {
        PromoCodeFragment fragment = new PromoCodeFragment();
        Bundle args = new Bundle();
        // The framework keeps fragment arguments across re-creation, unlike values given through
        // the setters.
        args.putSerializable(ARG_Type, promoCodeType);
        args.putSerializable(ARG_SmartCardId, smartCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The type and smart card id are read back from the arguments. Country id and
            // products come only from the setters.
            promoCodeType = (PromoCodeType) getArguments().getSerializable(ARG_Type);
            String argSmartCardId = getArguments().getString(ARG_SmartCardId);
            if (argSmartCardId != null) {
                smartCardId = argSmartCardId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.vh_promo_code, container, false);
        initView(view);
        return view;
    }
}
