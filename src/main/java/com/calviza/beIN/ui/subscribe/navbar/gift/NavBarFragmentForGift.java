package com.calviza.beIN.ui.subscribe.navbar.gift;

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
 * The step bar above the screens of buying a gift: the current step's number and name, and one
 * segment a step, coloured up to the current one. Each gift screen holds it in its layout and
 * marks its own step.
 */
public class NavBarFragmentForGift extends Fragment {
    private static final int[] NAMES = {R.string.gifts, R.string.friend_info, R.string.order_summary,
            R.string.order_confirmation};

    private TextView title;
    private LinearLayout steps;
    private NavItemGifts current = NavItemGifts.Gifts;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_bar_gift, container, false);
        title = view.findViewById(R.id.nav_title);
        steps = view.findViewById(R.id.nav_steps);
        show();
        return view;
    }

    public void setCurrentSelectedView(NavItemGifts item) {
        current = item;
        show();
    }

    private void show() {
        if (title == null)
            return;
        int at = current.ordinal();
        title.setText((at + 1) + "/" + NAMES.length + "  " + getString(NAMES[at]));
        for (int i = 0; i < steps.getChildCount(); i++) {
            steps.getChildAt(i).setBackgroundResource(i <= at ? R.color.colorPrimary : R.color.divider);
        }
    }
}
