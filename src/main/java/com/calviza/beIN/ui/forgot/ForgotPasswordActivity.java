/*
 * Hosts the forgot-password flow. The toolbar container gets a TopBarFragment with a back icon
 * whose menu button calls onBackPressed. The main container starts with ForgotPassChoicesFragment.
 * containerID equals R.id.container, the same container the choices fragment uses when it swaps in
 * ForgotPasswordFragment.
 */
package com.calviza.beIN.ui.forgot;

import android.os.Bundle;
import android.view.View;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.topbar.TopBarFragment;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    public static final int containerID = R.id.container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        // Passes false here, while the choices fragment passes true when it replaces itself with
        // ForgotPasswordFragment.
        switchContent(ForgotPassChoicesFragment.newInstance(), containerID, false);
    }

    private void initView() {
        final TopBarFragment topBarFragment = TopBarFragment.newInstance(R.drawable.back_btn);
        topBarFragment.setOnMenuBtnClickedListener(() -> onBackPressed());
        switchContent(topBarFragment, R.id.toobbar_container, false);
    }

    @Override
    public void onClick(View v) {
    }
}
