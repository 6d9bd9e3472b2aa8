/*
 * Draws the subscription step bar from one current NavItemView. onCreateView finds the title and
 * the segment container and calls show; setCurrentSelectedView stores a new step and calls show
 * again. NAMES is indexed by the step's ordinal, so its entries follow the enum's order.
 */
package com.calviza.beIN.ui.subscribe.navbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calviza.beIN.R;

/**
 * The step bar above the screens of buying a subscription: the current step's number and name,
 * and one segment a step, coloured up to the current one.
 */
public class NavBarFragment extends Fragment {
    /**
     * One name for each step, in NavItemView order; the array's length is the total shown in the
     * title.
     */
    private static final int[] NAMES = {R.string.packages, R.string.service, R.string.payment_plan,
            R.string.order_summary, R.string.personal_information, R.string.confirm_ordr};

    private TextView title;
    private LinearLayout steps;
    /**
     * Packages until a screen marks its own step; a step set before the view exists is stored and
     * shown when onCreateView runs.
     */
    private NavItemView current = NavItemView.Packages;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_bar, container, false);
        title = view.findViewById(R.id.nav_title);
        steps = view.findViewById(R.id.nav_steps);
        show();
        return view;
    }

    public void setCurrentSelectedView(NavItemView item) {
        current = item;
        show();
    }

    private void show() {
        // Before onCreateView there are no views to update.
        if (title == null)
            return;
        int at = current.ordinal();
        // For example, Services has ordinal 1, so the title reads 2/6 followed by its name, and
        // segments 0 and 1 take the primary colour.
        title.setText((at + 1) + "/" + NAMES.length + "  " + getString(NAMES[at]));
        for (int i = 0; i < steps.getChildCount(); i++) {
            steps.getChildAt(i).setBackgroundResource(i <= at ? R.color.colorPrimary : R.color.divider);
        }
    }
}
