package com.calviza.beIN.ui.main;

import android.os.Bundle;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseActivity;

/**
 * The main screen of a signed-in user. TAG_Screen names the tab to open and TAG_Sub_Screen an
 * action to open in it.
 */
public class MainActivity extends BaseActivity {

    public static String TAG_Screen = "Screen";
    public static String TAG_Sub_Screen = "Sub_Screen";
    public static String TAG_Subscription = "Subscription";
    public static String TAG_Payment = "Payment";
    public static String TAG_Orders = "Orders";
    public static String TAG_Account = "Account";
    public static String TAG_TV_Guide = "TV_Guide";

    public static int containerId = R.id.container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
