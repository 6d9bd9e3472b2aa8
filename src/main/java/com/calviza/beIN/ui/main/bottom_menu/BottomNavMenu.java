/*
 * Hosts a bottom menu of five text buttons and keeps at most one of them highlighted. Each click
 * runs through onClick, which calls resetBtns to paint all five buttons inactive, paints the
 * clicked one active and then forwards the click to the optional OnMenuItemClickListener. The
 * public activate methods do the same repainting without notifying the listener, so a host can
 * sync the highlight to its own state. They dereference the button fields filled in by findViews,
 * so they can only be called after onCreateView has run.
 */
package com.calviza.beIN.ui.main.bottom_menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseFragment;

public class BottomNavMenu extends BaseFragment implements View.OnClickListener {

    /**
     * Button fields stay null until findViews runs from onCreateView, and every activate or
     * deactivate method dereferences them.
     */
    private TextView subscribeBtn;
    private TextView accountBtn;
    private TextView paymentBtn;
    private TextView ordersBtn;
    private TextView tvBtn;
    /**
     * Package-private and null until a host sets it; onClick checks it for null before each
     * callback.
     */
    OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Looks up the five buttons in the inflated layout and registers this fragment as their single
     * click listener, so onClick tells them apart by view identity.
     */
    private void findViews(View view) {
        subscribeBtn = view.findViewById(R.id.subscribe_btn);
        accountBtn = view.findViewById(R.id.account_btn);
        paymentBtn = view.findViewById(R.id.payment_btn);
        ordersBtn = view.findViewById(R.id.orders_btn);
        tvBtn = view.findViewById(R.id.tv_btn);

        subscribeBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        paymentBtn.setOnClickListener(this);
        ordersBtn.setOnClickListener(this);
        tvBtn.setOnClickListener(this);
    }

    /**
     * Takes no arguments, and none are written into a Bundle, so the fragment carries no launch
     * state.
     */
    public static BottomNavMenu newInstance() {
        return new BottomNavMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_nav_menu, container, false);

        findViews(view);

        // Retaining the instance keeps this fragment object, and with it the listener field,
        // across configuration changes, while onCreateView still rebuilds the views.
        setRetainInstance(true);

        return view;
    }

    /**
     * Resets every button first so the previously active one loses its highlight, then gives only
     * this button the active colour and icon; the listener is not called.
     */
    public void activateSubscribe() {
        resetBtns();
        subscribeBtn.setTextColor(getResources().getColor(R.color.menu_active_txt));

        // The four drawable arguments are start, top, end, bottom, so this places the icon above
        // the text.
        subscribeBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_subscriptions_on, 0, 0);

        if (isLandscapeTablet()) {
            // On a landscape tablet the icon is moved to the start side, and the zero passed for
            // top clears the icon set just above.
            subscribeBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_subscriptions_on, 0, 0, 0);
        }

    }

    /**
     * Private and only called from resetBtns, so it never touches the other buttons.
     */
    private void deActivateSubscribe() {
        subscribeBtn.setTextColor(getResources().getColor(R.color.menu_inactive_txt));

        subscribeBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_subscribe_off, 0, 0);

        if (isLandscapeTablet()) {
            subscribeBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_subscribe_off, 0, 0, 0);
        }
    }


    /**
     * Same pattern as activateSubscribe for the account button: reset all, then highlight this
     * one.
     */
    public void activateAccount() {
        resetBtns();
        accountBtn.setTextColor(getResources().getColor(R.color.menu_active_txt));

        accountBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_account_on, 0, 0);

        if (isLandscapeTablet()) {
            accountBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_account_on, 0, 0, 0);
        }

    }

    private void deActivateAccount() {
        accountBtn.setTextColor(getResources().getColor(R.color.menu_inactive_txt));

        accountBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_account_off, 0, 0);

        if(isLandscapeTablet())
            accountBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_account_off, 0, 0, 0);
    }


    /**
     * Same reset-then-highlight pattern for the payment button.
     */
    public void activatePayment() {
        resetBtns();
        paymentBtn.setTextColor(getResources().getColor(R.color.menu_active_txt));

        paymentBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_payment_on, 0, 0);

        if (isLandscapeTablet()) {
            paymentBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_payment_on, 0, 0, 0);
        }

    }

    private void deActivatePayment() {
        paymentBtn.setTextColor(getResources().getColor(R.color.menu_inactive_txt));

        paymentBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_payment_off, 0, 0);

        if (isLandscapeTablet())
            paymentBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_payment_off, 0, 0, 0);
    }


    /**
     * Same reset-then-highlight pattern for the orders button.
     */
    public void activateOrders() {
        resetBtns();
        ordersBtn.setTextColor(getResources().getColor(R.color.menu_active_txt));

        ordersBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_order_on, 0, 0);

        if (isLandscapeTablet()) {
            ordersBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_order_on, 0, 0, 0);
        }

    }

    private void deActivateOrders() {
        ordersBtn.setTextColor(getResources().getColor(R.color.menu_inactive_txt));

        ordersBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_order_off, 0, 0);

        if (isLandscapeTablet())
            ordersBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_order_off, 0, 0, 0);
    }

    /**
     * Same reset-then-highlight pattern for the TV guide button.
     */
    public void activateTvGuide() {
        resetBtns();
        tvBtn.setTextColor(getResources().getColor(R.color.menu_active_txt));

        tvBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_tv_guide_on, 0, 0);

        if (isLandscapeTablet()) {
            tvBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tv_guide_on, 0, 0, 0);
        }

    }

    private void deActivateTvGuide() {
        tvBtn.setTextColor(getResources().getColor(R.color.menu_inactive_txt));

        tvBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_tv_guide_off, 0, 0);

        if (isLandscapeTablet())
            tvBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tv_guide_off, 0, 0, 0);
    }

    /**
     * Puts all five buttons into the inactive look without firing any callback; the activate
     * methods rely on it to clear the old highlight.
     */
    public void resetBtns() {
        deActivateAccount();
        deActivateOrders();
        deActivatePayment();
        deActivateSubscribe();
        deActivateTvGuide();
    }

    @Override
    public void onClick(View v) {
        // The branches compare against the stored button references, so a view not found by
        // findViews falls through without any action.
        if (v == subscribeBtn) {
            activateSubscribe();
            // The highlight changes even when no listener is set; only the callback is skipped.
            if (getOnMenuItemClickListener() != null) {
                getOnMenuItemClickListener().onSubscribeBtnClicked();
            }
        } else if (v == accountBtn) {
            activateAccount();
            if (getOnMenuItemClickListener() != null) {
                getOnMenuItemClickListener().onAccountBtnClicked();
            }
        } else if (v == paymentBtn) {
            activatePayment();
            if (getOnMenuItemClickListener() != null) {
                getOnMenuItemClickListener().onPaymentBtnClicked();
            }
        } else if (v == ordersBtn) {
            activateOrders();
            if (getOnMenuItemClickListener() != null) {
                getOnMenuItemClickListener().onOrdersBtnClicked();
            }
        } else if (v == tvBtn) {
            activateTvGuide();
            if (getOnMenuItemClickListener() != null) {
                getOnMenuItemClickListener().onTvBtnClicked();
            }
        }
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * One callback per button, each called only after that button has been highlighted.
     */
    public interface OnMenuItemClickListener {
        void onSubscribeBtnClicked();

        void onAccountBtnClicked();

        void onPaymentBtnClicked();

        void onOrdersBtnClicked();

        void onTvBtnClicked();
    }


}
