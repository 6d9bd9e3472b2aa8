/*
 * Top bar fragment showing a menu icon, an optional logo and, on landscape tablets, a welcome
 * line. The icon's resource id is passed through fragment arguments so it is restored when the
 * fragment is recreated. It is applied once the view is inflated. Taps on the icon are passed to
 * an optional OnMenuBtnClickedListener set by the host.
 */
package com.calviza.beIN.ui.topbar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.util.LocalStorageManager;

public class TopBarFragment extends BaseFragment implements View.OnClickListener {

    private static String ARG_MenuIcon = "menu_icon";
    private LinearLayout root, welcomeContainer;
    private ImageView toolbarIc, logo;
    private TextView username;
    private OnMenuBtnClickedListener onMenuBtnClickedListener;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int menuIcon;

    /**
     * Storing the icon in the arguments Bundle rather than a field lets Android restore it after
     * the fragment is rebuilt.
     */
    public static TopBarFragment newInstance(int res) {

        TopBarFragment fragment = new TopBarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MenuIcon, res);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menuIcon = getArguments().getInt(ARG_MenuIcon);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.vh_toolbar, container, false);
        initView(view);
        // Must run after initView, since setMenuIcon writes to toolbarIc.
        setMenuIcon(menuIcon);

        // A landscape tablet gets a white bar, with the welcome line shown only for a signed-in
        // user. Any other layout gets a transparent bar with the welcome line hidden.
        if (isLandscapeTablet()) {
            // update welcome UI
            if (LocalStorageManager.getInstance().hasActiveUser()) {
                welcomeContainer.setVisibility(View.VISIBLE);
                username.setText("" + LocalStorageManager.getInstance().getAccountname());
                root.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                // INVISIBLE, unlike GONE, still keeps the welcome line's space in the layout.
                welcomeContainer.setVisibility(View.INVISIBLE);
                root.setBackgroundColor(getResources().getColor(R.color.white));

            }
        } else {
            welcomeContainer.setVisibility(View.INVISIBLE);
            root.setBackgroundColor(Color.TRANSPARENT);
        }


        return view;
    }


    private void initView(View v) {
        root = v.findViewById(R.id.root);
        toolbarIc = v.findViewById(R.id.toolbar_ic);
        welcomeContainer = v.findViewById(R.id.welcome_container);
        username = v.findViewById(R.id.username);
        logo = v.findViewById(R.id.imageView4);
        // The fragment itself handles the tap and checks in onClick which view was clicked.
        toolbarIc.setOnClickListener(this);
    }

    /**
     * Works only once the view exists, because toolbarIc is null before onCreateView.
     */
    public void setMenuIcon(int resource) {
        toolbarIc.setImageResource(resource);
    }

    public OnMenuBtnClickedListener getOnMenuBtnClickedListener() {
        return onMenuBtnClickedListener;
    }

    public void setOnMenuBtnClickedListener(OnMenuBtnClickedListener onMenuBtnClickedListener) {
        this.onMenuBtnClickedListener = onMenuBtnClickedListener;
    }

    @Override
    public void onClick(View v) {
        // Taps are forwarded only from the menu icon, and only when a listener is set.
        if (v == toolbarIc) {
            if (getOnMenuBtnClickedListener() != null) {
                getOnMenuBtnClickedListener().onMenuBtnClicked();
            }
        }
    }

    /**
     * showLogo and hideLogo also need the view to exist. GONE removes the logo's space.
     */
    public void showLogo() {
        logo.setVisibility(View.VISIBLE);
    }

    public void hideLogo() {
        logo.setVisibility(View.GONE);
    }

    public interface OnMenuBtnClickedListener {
        public void onMenuBtnClicked();
    }
}
