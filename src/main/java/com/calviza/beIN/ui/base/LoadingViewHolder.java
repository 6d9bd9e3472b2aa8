/*
 * Drives a loading panel inside a given view: it looks up a spinner container, a message text and
 * an image by id, starts hidden, and then switches between a spinner state and a message state.
 * Each state method sets visibility only for the parts it touches, so state carries over between
 * calls.
 */
package com.calviza.beIN.ui.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calviza.beIN.BeINApplication;
import com.calviza.beIN.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingViewHolder {

    private TextView pleaseWaitTxt, msgTxt;
    private LinearLayout root, loadingContainer;
    private AVLoadingIndicatorView avi;
    private ImageView img;

    /**
     * Every id must exist in the passed view; otherwise the field stays null and the first
     * visibility call fails.
     */
    private void findViews(View view) {
        root = (LinearLayout) view.findViewById(R.id.loading_container_root);
        loadingContainer = (LinearLayout) view.findViewById(R.id.loading_container);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        pleaseWaitTxt = (TextView) view.findViewById(R.id.please_wait_txt);
        img = (ImageView) view.findViewById(R.id.img);
        msgTxt = (TextView) view.findViewById(R.id.msg_txt);
    }


    public LoadingViewHolder(View view) {
        findViews(view);
        hideLoadingView();
    }

    public void hideLoadingView() {
        loadingContainer.setVisibility(View.GONE);
        msgTxt.setVisibility(View.GONE);
        img.setVisibility(View.GONE);
    }

    /**
     * Leaves the image untouched, so an image shown by showMessage(String, int) stays visible
     * until hideLoadingView.
     */
    public void showLoadingView() {
        loadingContainer.setVisibility(View.VISIBLE);
        msgTxt.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner; the image keeps whatever visibility it already had.
     */
    public void showMessage(String msg) {
        msgTxt.setVisibility(View.VISIBLE);
        msgTxt.setText(msg);
        loadingContainer.setVisibility(View.GONE);
    }

    public void showMessageWithCustomColor(String msg, int color) {
        msgTxt.setTextColor(color);
        msgTxt.setVisibility(View.VISIBLE);
        msgTxt.setText(msg);
        msgTxt.setTextColor(color);
        // Loads the bold font from assets on each call, using the path held by BeINApplication.
        Typeface typeface = Typeface.createFromAsset(msgTxt.getContext().getAssets(), BeINApplication.arabicFont_bold);
        msgTxt.setTypeface(typeface);
        loadingContainer.setVisibility(View.GONE);

    }

    public void showMessage(String msg, int imgResId) {
        img.setVisibility(View.VISIBLE);
        img.setImageResource(imgResId);
        msgTxt.setVisibility(View.VISIBLE);
        msgTxt.setText(msg);
        // Sets a fixed text color here, replacing any color left by showMessageWithCustomColor.
        msgTxt.setTextColor(Color.parseColor("#767382"));
        loadingContainer.setVisibility(View.GONE);

    }
}
