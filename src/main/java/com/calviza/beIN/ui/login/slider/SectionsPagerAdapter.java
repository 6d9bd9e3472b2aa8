/*
 * Supplies one PlaceholderFragment per image URL to a ViewPager2, in list order.
 */
package com.calviza.beIN.ui.login.slider;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class SectionsPagerAdapter extends FragmentStateAdapter {
    private List<String> imgUrls;

    public SectionsPagerAdapter(FragmentActivity fragmentActivity, List<String> imgUrls) {
        super(fragmentActivity);
        this.imgUrls = imgUrls;
    }

    @NonNull
    public Fragment createFragment(int position) {
        return PlaceholderFragment.newInstance(imgUrls.get(position));
    }

    public int getItemCount() {
        // A null list gives zero pages, so createFragment is never called on it.
        return imgUrls != null ? imgUrls.size() : 0;
    }
}
