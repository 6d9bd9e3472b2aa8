package com.calviza.beIN.ui.subscribe;

import android.os.Bundle;
import android.view.View;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseActivity;

/**
 * Buying a subscription, step by step, for the country in ARG_Country.
 */
public class SubscriptionActivity extends BaseActivity {

    public static String ARG_Country = "country";
    public static View container;

    public CountryLookupItem country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        container = findViewById(R.id.container);
        country = getIntent().getParcelableExtra(ARG_Country);
    }
}
