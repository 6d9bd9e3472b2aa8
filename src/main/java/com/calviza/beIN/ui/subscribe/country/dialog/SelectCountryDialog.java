/*
 * Full-screen dialog that lets the user pick one country from a list and reports the choice
 * through OnBtnClickListener. newInstance packs the list, title and preselected item into the
 * arguments bundle, and onCreate unpacks them. onCreateView then builds a CountryListAdapter over
 * the list and marks the preselection by id before attaching it. The confirm button hands the
 * adapter's current selection to the listener, and both confirm and close dismiss the dialog. The
 * listener is held only in a field set by newInstance, not in the arguments bundle.
 */
package com.calviza.beIN.ui.subscribe.country.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;

import java.util.ArrayList;

public class SelectCountryDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * These are bundle keys; only their equality between newInstance and onCreate matters.
     */
    private static String ARG_countries = "cities";
    private static String ARG_dialog_title = "title";
    private static String ARG_currentSelectedCountry = "currentSelectedCity";

    private static String ARG_CountryId = "countryId";
    private static String ARG_Smart_Card_Number = "smartcardNumber";

    private OnBtnClickListener onBtnClickListener;

    private ArrayList<CountryLookupItem> countries;
    private String dialogTitle = "";
    private CountryLookupItem currentSelectedCounry;
    private TextView confirmBtn;
    private ImageView closeBtn;
    private RecyclerView choicesList;

    private String countryId = "";
    private String smartCardNumber = "";
    private String title = "";
    private String btnTxt = "";

    private LoadingViewHolder loadingViewHolder;
    private CountryListAdapter mAdapter;
    private TextView titleTV;

    private void findViews(View view) {
        choicesList = (RecyclerView) view.findViewById(R.id.choices);
        titleTV = (TextView) view.findViewById(R.id.title);
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        loadingViewHolder = new LoadingViewHolder(view);
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        } else if (v == confirmBtn) {
            // The listener is called only when one is set and a row is selected; with no
            // selection, confirm just closes the dialog.
            if (getOnBtnClickListener() != null && mAdapter.getCurrentSelected() != null) {
                getOnBtnClickListener().onOKBtnClicked(mAdapter.getCurrentSelected());
            }
            dismiss();
        }
    }

    /**
     * The list and the preselected item travel as Parcelables. currentSelectedCountry may be null,
     * meaning no preselection.
     */
    public static SelectCountryDialog newInstance(String dialogTitle, ArrayList<CountryLookupItem> countries, CountryLookupItem currentSelectedCountry, OnBtnClickListener onBtnClickListener) {
        SelectCountryDialog fragment = new SelectCountryDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_countries, countries);
        args.putString(ARG_dialog_title, dialogTitle);
        args.putParcelable(ARG_currentSelectedCountry, currentSelectedCountry);
        fragment.setOnBtnClickListener(onBtnClickListener);
        fragment.setArguments(args);
        return fragment;
    }

    public static SelectCountryDialog newInstance(ArrayList<CountryLookupItem> countries, CountryLookupItem currentSelectedCountry, OnBtnClickListener onBtnClickListener) {
        return newInstance(null, countries, currentSelectedCountry, onBtnClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            countryId = getArguments().getString(ARG_CountryId);
            dialogTitle = getArguments().getString(ARG_dialog_title);
            smartCardNumber = getArguments().getString(ARG_Smart_Card_Number);
            countries = getArguments().getParcelableArrayList(ARG_countries);
            currentSelectedCounry = getArguments().getParcelable(ARG_currentSelectedCountry);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_list_dialog, container, false);
        findViews(view);
        // Must run after findViews, which assigns choicesList.
        initCountries(countries);

        // Skipped for a null title, as passed by the three-argument newInstance, so the layout's
        // own title text stays.
        if (dialogTitle != null) titleTV.setText(dialogTitle);
        return view;
    }

    private void initCountries(ArrayList<CountryLookupItem> countries) {
        choicesList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        choicesList.setLayoutManager(mLayoutManager);
        mAdapter = new CountryListAdapter(countries);
        // The preselection is applied before the adapter is attached, so the first layout already
        // shows the check mark; a null preselection clears all flags.
        mAdapter.selectCountries(currentSelectedCounry);
        choicesList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Dialog and its Window exist by onStart, so sizing is done here; the null checks
        // cover a fragment shown without a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A match-parent size plus a transparent window background lets the inflated
                // layout fill the screen and show its own background.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    public OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Receives the item flagged in the adapter at the moment confirm was pressed.
     */
    public interface OnBtnClickListener {
        void onOKBtnClicked(CountryLookupItem selectedCountry);
    }

}
