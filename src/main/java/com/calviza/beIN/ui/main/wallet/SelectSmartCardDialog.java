/*
 * Shows a full-screen dialog that lists the user's smart cards, lets the user pick one, and
 * reports the pick through OnBtnClickListener. newInstance puts the title, the card list and the
 * preselected card into the fragment arguments, and sets the listener directly on the new
 * instance. onCreate reads the arguments back. onCreateView inflates the layout, wires the two
 * buttons and hands the cards to a TransferVerificationAdapter. The adapter keeps the selection as
 * flags on the card items, so on confirm the dialog asks the adapter for the selected card instead
 * of tracking one itself.
 */
package com.calviza.beIN.ui.main.wallet;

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
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.ui.base.LoadingViewHolder;

import java.util.ArrayList;

public class SelectSmartCardDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads; a value only comes back if both
     * sides use the same constant.
     */
    private static String ARG_title = "title";
    private static String ARG_CountryId = "countryId";
    private static String ARG_Smart_Card_Number = "smartcardNumber";
    private static String ARG_cities = "cities";
    private static String ARG_currentSelectedCity = "currentSelectedCity";

    private String countryId = "";
    private String smartCardNumber = "";
    private String title = "";
    private String btnTxt = "";
    private RecyclerView choicesList;
    private TextView titleTV;
    private ImageView closeBtn;
    private TextView confirmBtn;
    private LoadingViewHolder loadingViewHolder;
    /**
     * Read from the arguments in onCreate and passed unchanged to the adapter when the view is
     * created.
     */
    private ArrayList<UserSubscriptionsItem> smartCards;
    private UserSubscriptionsItem currentSelectedSmartCard;
    /**
     * Created in initSmartCards; onClick relies on it being non-null, which holds once
     * onCreateView has run.
     */
    private TransferVerificationAdapter mAdapter;
    private OnBtnClickListener onBtnClickListener;

    /**
     * Both buttons get this fragment as their click handler, so onClick has to tell them apart by
     * comparing view references.
     */
    private void findViews(View view) {
        choicesList = view.findViewById(R.id.choices);
        titleTV = view.findViewById(R.id.title);
        closeBtn = view.findViewById(R.id.close_btn);
        loadingViewHolder = new LoadingViewHolder(view);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing dismisses without calling the listener.
        if (v == closeBtn) {
            dismiss();
        }
        else if (v == confirmBtn) {
            // The listener is called only when it is set and the adapter has a flagged card; the
            // dialog is dismissed either way, so confirming with nothing selected simply closes
            // it.
            if (getOnBtnClickListener() != null && mAdapter.getCurrentSelected() != null) {

                getOnBtnClickListener().onOKBtnClicked(mAdapter.getCurrentSelected());
            }

            dismiss();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; their
     * state then comes only from the arguments Bundle.
     */
    public SelectSmartCardDialog() {

    }

    public static SelectSmartCardDialog newInstance(ArrayList<UserSubscriptionsItem> smartCards, UserSubscriptionsItem currentSelectedSmartCard, OnBtnClickListener onBtnClickListener) {
        // A null title is stored in the arguments as is, and initSmartCards then leaves the
        // layout's own title text in place.
        return newInstance(null, smartCards, currentSelectedSmartCard, onBtnClickListener);
    }

    /**
     * Title, cards and preselected card travel in the arguments, while the listener is kept only
     * as a field on this instance.
     */
    public static SelectSmartCardDialog newInstance(String title, ArrayList<UserSubscriptionsItem> smartCards, UserSubscriptionsItem currentSelectedSmartCard, OnBtnClickListener onBtnClickListener) {
        SelectSmartCardDialog fragment = new SelectSmartCardDialog();
        Bundle args = new Bundle();
        args.putString(ARG_title, title);
        args.putParcelableArrayList(ARG_cities, smartCards);
        args.putParcelable(ARG_currentSelectedCity, currentSelectedSmartCard);

        fragment.setOnBtnClickListener(onBtnClickListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are overwritten only when arguments exist; otherwise they keep their initial
        // values.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_title);
            countryId = getArguments().getString(ARG_CountryId);
            smartCardNumber = getArguments().getString(ARG_Smart_Card_Number);
            smartCards = getArguments().getParcelableArrayList(ARG_cities);
            currentSelectedSmartCard = getArguments().getParcelable(ARG_currentSelectedCity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_city_list_dialog, container, false);
        // Views must be looked up before initSmartCards, which writes into titleTV and
        // choicesList.
        findViews(view);

        initSmartCards(smartCards);
        return view;
    }

    private void initSmartCards(ArrayList<UserSubscriptionsItem> smartCards) {

        if (title != null) {
            titleTV.setText(title);
        }

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // the full-list refreshes the adapter triggers need not re-measure it.
        choicesList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        choicesList.setLayoutManager(mLayoutManager);

        // The adapter keeps this same list and writes the selection flag into its items.
        mAdapter = new TransferVerificationAdapter(smartCards);
        // selectSmartCard clears every flag before matching by smart-card id. The preselected item
        // only has to share that id, not be the same object in the list.
        mAdapter.selectSmartCard(currentSelectedSmartCard);
        choicesList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to full screen and clears the window background, so only the
        // layout's own background shows.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Read by onClick at confirm time, so a listener set after newInstance still receives the
     * result.
     */
    public OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Receives the card flagged in the adapter when the confirm button is pressed.
     */
    public interface OnBtnClickListener {
        void onOKBtnClicked(UserSubscriptionsItem smartCard);
    }
}
