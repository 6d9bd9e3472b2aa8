/*
 * Turns ViewPager2 paging into a cross-fade: pages in view are shifted back over the current slot
 * and faded by their distance, while pages a full width or more away are hidden.
 */
package com.calviza.beIN.ui.login.slider;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class FadePageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1) {
            page.setTranslationX(pageWidth * position);
            page.setTranslationZ(0f);
            page.setAlpha(0f);
        } else if (position == 0) {
            page.setTranslationX(pageWidth * position);
            page.setTranslationZ(0f);
            page.setAlpha(1f);
        } else {
            // Shifting by -pageWidth*position cancels the pager's own slide, so at position 0.5
            // the page stays in place at alpha 0.5.
            page.setTranslationX(-pageWidth * position);
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
