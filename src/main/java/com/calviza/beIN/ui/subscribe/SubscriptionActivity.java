package com.calviza.beIN.ui.subscribe;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calviza.beIN.R;
import com.calviza.beIN.api.PromoCodeData;
import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.subscribe.navbar.NavBarFragment;
import com.calviza.beIN.ui.subscribe.packages.OnProductSelectListener;
import com.calviza.beIN.ui.subscribe.packages.PackagesFragment;
import com.calviza.beIN.ui.subscribe.plan.OnPlanSelectListener;
import com.calviza.beIN.ui.subscribe.plan.PaymentPlanFragment;
import com.calviza.beIN.ui.subscribe.services.OnServiceSelectListener;
import com.calviza.beIN.ui.subscribe.services.ServicesFragment;

/**
 * Buying a subscription, step by step, for the country in ARG_Country (null when the location
 * matched no country that sells directly): packages, add-ons, device, service, plan, summary, with
 * the step bar above. The steps' screens go into container; the choices made on them are kept
 * here (the product, promo code and promo offer in static fields, which the screens read
 * directly), each step's listener reporting its choice as the user moves on.
 */
public class SubscriptionActivity extends BaseActivity {

    public static String ARG_Country = "country";
    public static View container;

    public static Product selectedProduct;
    public static PromoCodeData promoCodeData;
    public static String promoCode = "";

    public CountryLookupItem country;
    public AddonItem selectedAddonItem;
    public DeviceItem selectedDeviceItem;
    public ServiceItem selectedServiceItem;
    public ProductPlanItem selectedProductPlanItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        container = findViewById(R.id.container);
        country = getIntent().getParcelableExtra(ARG_Country);
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> listenTo(fragment));
        if (savedInstanceState == null) {
            // A new purchase starts with nothing chosen.
            selectedProduct = null;
            promoCodeData = null;
            promoCode = "";
            switchContent(PackagesFragment.newInstance(), R.id.container, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An instance opened over this one replaced container; taking it back before that one is
        // destroyed keeps its onDestroy from clearing the view this screen's steps still read.
        container = findViewById(R.id.container);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced container, so only clear our own view.
        if (container == findViewById(R.id.container)) {
            container = null;
        }
        super.onDestroy();
    }

    /**
     * The step screens report their choice through their listener when the user goes on.
     */
    private void listenTo(Fragment fragment) {
        if (fragment instanceof PackagesFragment) {
            ((PackagesFragment) fragment).setOnProductSelectedListener(new OnProductSelectListener() {
                @Override
                public void onProductSelected(Product productItem) {
                    selectedProduct = productItem;
                }

                @Override
                public void onNoSelection() {
                    selectedProduct = null;
                }
            });
        } else if (fragment instanceof ServicesFragment) {
            ((ServicesFragment) fragment).setOnServiceSelectedListener(new OnServiceSelectListener() {
                @Override
                public void onServiceSelected(ServiceItem serviceItem) {
                    selectedServiceItem = serviceItem;
                }

                @Override
                public void onNoSelection() {
                    selectedServiceItem = null;
                }
            });
        } else if (fragment instanceof PaymentPlanFragment) {
            ((PaymentPlanFragment) fragment).setOnPlanSelectedListener(new OnPlanSelectListener() {
                @Override
                public void onPlanSelected(ProductPlanItem item) {
                    selectedProductPlanItem = item;
                }

                @Override
                public void onNoSelection() {
                    selectedProductPlanItem = null;
                }
            });
        }
    }

    public NavBarFragment getNavBarFragment() {
        return (NavBarFragment) getSupportFragmentManager().findFragmentById(R.id.nav_bar);
    }
}
