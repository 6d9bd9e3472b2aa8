/*
 * Keeps the bottom tab icons and the shared back marker in step with the ViewPager. On each page
 * selection it stores the index, sets utils.back_place, gives the matching tab its clicked
 * drawable and resets the other three to normal.
 */
package com.calviza.beIN.fragment;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;

public class PageListener extends ViewPager.SimpleOnPageChangeListener {
/**
 * Written only in onPageSelected, so it holds the index of the last selected page.
 */
private int currentPage;

    /**
     * The static image views on bottom_navigation are used without a null check, so they must be
     * set before the first page is selected.
     */
    public void onPageSelected(int position) {
        // position ranges for 0...n
        currentPage = position;
        Log.d("currentPage",""+currentPage);
        // Page 0 is the only page that sets back_place to "main". For example, selecting index 0
        // highlights imgsubsc, while selecting index 2 highlights imgaccount and sets back_place
        // to "mySubscription".
        if (currentPage == 0) {
            utils.back_place = "main";
            bottom_navigation.imgsubsc.setBackgroundResource(R.drawable.mysubscriptionclicked);
            bottom_navigation.imgpayment.setBackgroundResource(R.drawable.mypaymentnormal);
            bottom_navigation.imgaccount.setBackgroundResource(R.drawable.myaccountnormal);
            bottom_navigation.imgcontact.setBackgroundResource(R.drawable.contactusnormal);

        }else if (currentPage == 1) {
            // Pages 1, 2 and 3 all share the back_place "mySubscription" and differ only in which
            // icon is highlighted.
            utils.back_place = "mySubscription";
            bottom_navigation.imgsubsc.setBackgroundResource(R.drawable.mysubscriptionnormal);
            bottom_navigation.imgpayment.setBackgroundResource(R.drawable.mypaymentclicked);
            bottom_navigation.imgaccount.setBackgroundResource(R.drawable.myaccountnormal);
            bottom_navigation.imgcontact.setBackgroundResource(R.drawable.contactusnormal);

        }else if (currentPage == 2) {
            utils.back_place = "mySubscription";
            bottom_navigation.imgsubsc.setBackgroundResource(R.drawable.mysubscriptionnormal);
            bottom_navigation.imgpayment.setBackgroundResource(R.drawable.mypaymentnormal);
            bottom_navigation.imgaccount.setBackgroundResource(R.drawable.myaccountclicked);
            bottom_navigation.imgcontact.setBackgroundResource(R.drawable.contactusnormal);

        }else if (currentPage == 3) {
            // Any index above 3 matches no branch, so it leaves the icons and back_place as they
            // were.
            utils.back_place = "mySubscription";
            bottom_navigation.imgsubsc.setBackgroundResource(R.drawable.mysubscriptionnormal);
            bottom_navigation.imgpayment.setBackgroundResource(R.drawable.mypaymentnormal);
            bottom_navigation.imgaccount.setBackgroundResource(R.drawable.myaccountnormal);
            bottom_navigation.imgcontact.setBackgroundResource(R.drawable.contactusclicked);

        }
    }


}
