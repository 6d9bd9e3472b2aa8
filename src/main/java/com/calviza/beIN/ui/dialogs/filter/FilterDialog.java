/*
 * Full-screen dialog fragment that lets the user pick one filter and one of its sub filters, then
 * reports the result through OnBtnClickListener. newInstance packs the title and choices into the
 * arguments, onCreate reads them back, and onCreateView binds the views and builds the
 * FilterChoicesAdapter that holds the selection state. Confirm passes the adapter's current
 * selection to the listener when both exist, reset clears every selection and notifies the
 * listener, and each of the three buttons dismisses the dialog. The listener is kept in a field,
 * not in the arguments.
 */
package com.calviza.beIN.ui.dialogs.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.dialogs.filter.beans.FilterChoice;

import java.util.ArrayList;

public class FilterDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * onOKBtnClicked receives the parent FilterChoice whose sub choice was picked; the sub choice
     * is found through that parent's list.
     */
    public interface OnBtnClickListener {
        void onOKBtnClicked(FilterChoice choice);

        void onResetBtnClicked();
    }

    private OnBtnClickListener onBtnClickListener;


    private RecyclerView choicesList;
    private TextView titleTV;
    private ImageView closeBtn;
    private TextView confirmBtn;
    private TextView reset_btn;


    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static String ARG_title = "titleTV";
    private static String ARG_Choices = "choices";

    private String title = "";
    private ArrayList<FilterChoice> choices = new ArrayList<>();

    private void findViews(View view) {
        choicesList = (RecyclerView) view.findViewById(R.id.choices);
        titleTV = (TextView) view.findViewById(R.id.title);
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        reset_btn = (TextView) view.findViewById(R.id.reset_btn);
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);

        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        reset_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close dismisses without calling the listener.
        if (v == closeBtn)
            dismiss();
        else if (v == reset_btn)
        {
            // Selection is cleared before the listener runs, so the listener sees no selected
            // items.
            mAdapter.clearAllSelected();
            if (getOnBtnClickListener() != null)
            {
                getOnBtnClickListener().onResetBtnClicked();
            }
            dismiss();
        }
        else if (v == confirmBtn)
        {
            // When no sub choice is picked, nothing is reported, but the dialog still closes.
            if (getOnBtnClickListener() != null && mAdapter.getCurrentSelected() != null)
                getOnBtnClickListener().onOKBtnClicked(mAdapter.getCurrentSelected());

            dismiss();
        }
    }


    /**
     * The choices travel as parcelables in the arguments Bundle, while the listener is set
     * directly on the new instance.
     */
    public static FilterDialog newInstance(String title, ArrayList<FilterChoice> choices, OnBtnClickListener listener) {
        FilterDialog fragment = new FilterDialog();
        Bundle args = new Bundle();
        args.putString(ARG_title, title);
        args.putParcelableArrayList(ARG_Choices, choices);
        fragment.setOnBtnClickListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    public FilterDialog() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the title and choices keep their field defaults.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_title);
            choices = getArguments().getParcelableArrayList(ARG_Choices);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filter_choose_dialog, container, false);
        findViews(view);
        // findViews must run first because initViewWithData writes into the views it looks up.
        initViewWithData();
        return view;
    }

    private void initViewWithData()
    {
        titleTV.setText("" + title);
        initChoices();
    }

    /**
     * Set in initChoices; onClick uses it, so the buttons rely on onCreateView having run.
     */
    private FilterChoicesAdapter mAdapter;

    private void initChoices() {
        // Tells RecyclerView that changes to its items do not change its own size.
        choicesList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        choicesList.setLayoutManager(layoutManager);

        mAdapter = new FilterChoicesAdapter(choices);
        choicesList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            final Window window = dialog.getWindow();

            if (window != null) {
                // Sizing is done in onStart, when the dialog's window exists, so the dialog fills
                // the screen; the transparent background lets the layout's own background show
                // instead of the default dialog frame.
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
}
