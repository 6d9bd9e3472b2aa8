/*
 * Shows two radio buttons as tabs, remembers which one is selected and reports clicks to a
 * listener. onCreateView inflates the layout and binds the buttons, then fires the view-initiated
 * listener. The title setters, setCurrentTab and hidTabs touch the buttons, so they work only
 * after that point, for example from inside that callback.
 */
package com.calviza.beIN.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calviza.beIN.R;

public class TabsView extends BaseFragment implements View.OnClickListener {

    public void hidTabs() {
        tabsContainer.setVisibility(View.GONE);
    }

    public enum Tabs {First, Second}

    /**
     * Starts at First and changes through clicks or setCurrentTab.
     */
    private Tabs currentSelectedTab = Tabs.First;

    public interface OnTabsClickedListener {
        void onFirst();

        void onSecond();
    }

    public interface OnViewInitiateListener {
        void onViewInitiated();
    }

    private String firstTabTitle, secondTabTitle;

    public OnViewInitiateListener getOnViewInitiateListener() {
        return onViewInitiateListener;
    }

    public void setOnViewInitiateListener(OnViewInitiateListener onViewInitiateListener) {
        this.onViewInitiateListener = onViewInitiateListener;
    }

    private OnViewInitiateListener onViewInitiateListener;
    private OnTabsClickedListener onTabsClickedListener;
    private RadioButton firsBtn, secondBtn;
    private RadioGroup tabsContainer;

    /**
     * Needs the view to be built, because firsBtn is null before onCreateView.
     */
    public void setFirstTabTitle(String firstTabTitle) {
        this.firstTabTitle = firstTabTitle;
        firsBtn.setText(firstTabTitle);
    }

    public void setSecondTabTitle(String secondTabTitle) {
        this.secondTabTitle = secondTabTitle;
        secondBtn.setText(secondTabTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_view, container, false);
        initView(view);
        // Fired after initView, so the listener can call the setters that touch the buttons.
        if (getOnViewInitiateListener() != null)
            getOnViewInitiateListener().onViewInitiated();
        return view;
    }

    private void initView(View view) {
        firsBtn = (RadioButton) view.findViewById(R.id.firs_btn);
        secondBtn = (RadioButton) view.findViewById(R.id.second_btn);
        tabsContainer = (RadioGroup) view.findViewById(R.id.tabs_container);
        firsBtn.setOnClickListener(this);
        secondBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares identity against the two bound buttons; a click from any other view changes
        // nothing.
        if (firsBtn == view) {
            currentSelectedTab = Tabs.First;
            if (getOnTabsClickedListener() != null)
                getOnTabsClickedListener().onFirst();
        } else if (view == secondBtn) {
            currentSelectedTab = Tabs.Second;
            if (getOnTabsClickedListener() != null)
                getOnTabsClickedListener().onSecond();
        }

    }

    public OnTabsClickedListener getOnTabsClickedListener() {
        return onTabsClickedListener;
    }

    public void setOnTabsClickedListener(OnTabsClickedListener onTabsClickedListener) {
        this.onTabsClickedListener = onTabsClickedListener;
    }

    /**
     * Any value other than First checks the second button. setChecked does not fire the click
     * listener, so choosing a tab in code calls neither onFirst nor onSecond.
     */
    public void setCurrentTab(Tabs currentTab) {
        this.currentSelectedTab = currentTab;
        if(currentTab == Tabs.First){
            firsBtn.setChecked(true);
        }else{
            secondBtn.setChecked(true);
        }
    }

}
