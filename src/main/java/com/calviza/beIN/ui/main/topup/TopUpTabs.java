/*
 * Wraps an existing header view holding a title, the smart card number and a two-button radio
 * group for the top-up and flexi tabs. Button clicks are only forwarded to an optional
 * OnTabsClickedListener; the checked button changes through setCurrentTab or the radio group's own
 * touch handling. In landscape the title is shown with the top-up string from the start, and
 * showTitle can replace it later.
 */
package com.calviza.beIN.ui.main.topup;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calviza.beIN.R;

public class TopUpTabs implements RadioButton.OnClickListener {
    private TextView title;
    private TextView smartCardNumber;
    private RadioButton tpUpBtn;
    private RadioButton flexiBtn;
    private RadioGroup tabsContainer;
    private OnTabsClickedListener onTabsClickedListener;
    private final boolean isLandscap;
    /**
     * Only updated by setCurrentTab; a click does not change it, so the listener must call
     * setCurrentTab to keep it in step.
     */
    private Tabs currentSelectedTab = Tabs.TopUpTab;
    private String NUmberID, NUmber;

    public void hidTabs() {
        tabsContainer.setVisibility(View.GONE);
    }

    public void showTitle(String extra) {
        title.setText("" + extra);
        title.setVisibility(View.VISIBLE);
    }


    public enum Tabs {
        TopUpTab, FlexiTab
    }

    public TopUpTabs(View v, String number, String numberID, boolean isLandscap) {
        this.isLandscap = isLandscap;
        initView(v);
        this.NUmberID = numberID;
        this.NUmber = number;
        // Concatenating with "" turns the number into the text shown in the header.
        smartCardNumber.setText("" + number);
    }

    private void initView(View view) {
        title = view.findViewById(R.id.textView);
        // The title is only made visible here in landscape; in other orientations it stays as the
        // layout defines it until showTitle is called.
        if (isLandscap) {
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.top_up);
        }
        smartCardNumber = view.findViewById(R.id.smart_card_number);
        tpUpBtn = view.findViewById(R.id.tp_up_btn);
        flexiBtn = view.findViewById(R.id.Flexi_btn);
        tabsContainer = view.findViewById(R.id.tabs_container);
        tpUpBtn.setOnClickListener(this);
        flexiBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the two views found in initView, so clicks from
        // any other view are ignored.
        if (tpUpBtn == v) {
            if (getOnTabsClickedListener() != null)
                getOnTabsClickedListener().onTopUpTab();
        } else if (v == flexiBtn) {
            if (getOnTabsClickedListener() != null)
                getOnTabsClickedListener().onFlexiTab();
        }
    }

    public OnTabsClickedListener getOnTabsClickedListener() {
        return onTabsClickedListener;
    }

    public void setOnTabsClickedListener(OnTabsClickedListener onTabsClickedListener) {
        this.onTabsClickedListener = onTabsClickedListener;
    }

    /**
     * Any value other than TopUpTab checks the flexi button.
     */
    public void setCurrentTab(Tabs currentTab) {
        this.currentSelectedTab = currentTab;
        if (currentTab == Tabs.TopUpTab)
            tpUpBtn.setChecked(true);
        else
            flexiBtn.setChecked(true);
    }

    public interface OnTabsClickedListener {
        void onTopUpTab();

        void onFlexiTab();
    }
}
