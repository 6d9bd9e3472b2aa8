package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RealtimeBlurView library, which no registry serves: it draws a translucent
 * overlay over what lies behind it; it does not blur.
 */
public class RealtimeBlurView extends View {
    private static final int OVERLAY_COLOR = 0x99000000;

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(OVERLAY_COLOR);
    }
}
