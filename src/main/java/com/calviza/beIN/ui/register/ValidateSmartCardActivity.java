/*
 * Shows the smart card validation step: a top bar whose button goes back, and a
 * ValidateSmartCardFragment in the container. The fragment receives the verification response and
 * the smart card number from the launching intent, and either value may be absent.
 */
package com.calviza.beIN.ui.register;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.VerificationCodeForSmartCardResponse;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.register.samrtcard.ValidateSmartCardFragment;
import com.calviza.beIN.ui.topbar.TopBarFragment;

public class ValidateSmartCardActivity extends BaseActivity{

    /**
     * Intent extra keys. ARG_DATA carries the verification response and ARG_SmartCard carries the
     * card number.
     */
    public static String ARG_Country = "country";
    public static final String ARG_DATA = "data";
    public static final String ARG_SmartCard = "smartcard";
    public static final int containerId = R.id.container;

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_smart_card);
        initView();

        // With the smart card number and the verification response the fragment asks for the code;
        // without them it asks for the number first and gets the response itself.
        VerificationCodeForSmartCardResponse verifyResponse = getIntent().getParcelableExtra(ARG_DATA);
        String smartCardNO = getIntent().getStringExtra(ARG_SmartCard);

        ValidateSmartCardFragment fragment = ValidateSmartCardFragment.newInstance(verifyResponse,smartCardNO);
        // container is assigned in initView, so initView must run before this line.
        switchContent(fragment, container.getId(), false);
    }

    private void initView() {
        final TopBarFragment fragment = TopBarFragment.newInstance(R.drawable.back_btn);
        fragment.setOnMenuBtnClickedListener(() -> {
            onBackPressed();
        });
        switchContent(fragment, R.id.toobbar_container, false);
        container = (FrameLayout) findViewById(R.id.container);
    }
}
