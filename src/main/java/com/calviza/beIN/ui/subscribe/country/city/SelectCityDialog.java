/*
 * Shows a full-screen, single-choice list of cities and reports the confirmed city. newInstance
 * packs the title, the list and the current city into the arguments and keeps the listener in a
 * field. onCreateView reads them back, finds the current city's index by id and gives it to
 * CitiesAdapter; the rows and onClick both read the adapter's selected index. A row tap only moves
 * that index, and confirm looks the city up in the same list, dismisses, then calls the listener.
 */
package com.calviza.beIN.ui.subscribe.country.city;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.beans.City;
import com.calviza.beIN.ui.base.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Full-screen list of cities for a single choice, opened with the current city checked (matched by
 * id). Confirm passes the checked city to the listener; with none checked it only closes.
 */
public class SelectCityDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Keys of the argument bundle, written by newInstance and read back in onCreateView.
     */
    private static final String ARG_title = "title", ARG_cities = "cities",
            ARG_currentSelectedCity = "currentSelectedCity";

    /**
     * Set only by newInstance; onClick checks it for null before calling it.
     */
    private OnBtnClickListener onBtnClickListener;
    /**
     * The same list the adapter shows; onClick indexes it with the adapter's selected position, so
     * the two must stay the same list.
     */
    private ArrayList<City> cities;
    private CitiesAdapter mAdapter;
    private TextView confirmBtn;
    private View closeBtn;

    public interface OnBtnClickListener {
        void onOKBtnClicked(City selectedCity);
    }

    /**
     * A null title makes onCreateView show the default select-city title.
     */
    public static SelectCityDialog newInstance(String dialogTitle, ArrayList<City> cities, City currentSelectedCity,
                                               OnBtnClickListener onBtnClickListener) {
        SelectCityDialog fragment = new SelectCityDialog();
        Bundle args = new Bundle();
        args.putString(ARG_title, dialogTitle);
        args.putParcelableArrayList(ARG_cities, cities);
        args.putParcelable(ARG_currentSelectedCity, currentSelectedCity);
        fragment.setArguments(args);
        fragment.onBtnClickListener = onBtnClickListener;
        return fragment;
    }

    /**
     * Same as the four-argument form with a null title, so the default title is shown.
     */
    public static SelectCityDialog newInstance(ArrayList<City> cities, City currentSelectedCity,
                                               OnBtnClickListener onBtnClickListener) {
        return newInstance(null, cities, currentSelectedCity, onBtnClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_list_dialog, container, false);
        String title = getArguments().getString(ARG_title);
        ((TextView) view.findViewById(R.id.title)).setText(title != null ? title : getString(R.string.dialog_select_city_title));
        // A missing list becomes empty, so the adapter and onClick always have a list; then
        // nothing can be checked and confirm only closes.
        cities = getArguments().getParcelableArrayList(ARG_cities);
        if (cities == null)
            cities = new ArrayList<>();
        City current = getArguments().getParcelable(ARG_currentSelectedCity);

        mAdapter = new CitiesAdapter(cities);
        // Checks the first city whose id equals the current one. With no current city, a null id
        // or no match, selected stays -1 and no row is checked. For example, a current city with
        // the same id as the third city gives selected 2.
        if (current != null) {
            for (int i = 0; i < cities.size(); i++) {
                if (current.getID() != null && current.getID().equals(cities.get(i).getID())) {
                    mAdapter.selected = i;
                    break;
                }
            }
        }
        RecyclerView choicesList = view.findViewById(R.id.choices);
        choicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        choicesList.setAdapter(mAdapter);
        // Brings a preselected city into view in a long list; skipped when none is checked.
        if (mAdapter.selected >= 0)
            choicesList.scrollToPosition(mAdapter.selected);

        closeBtn = view.findViewById(R.id.close_btn);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Confirm with a checked city reads the city before dismissing, and the callback runs
        // after dismiss. In every other case (the close button, or confirm with nothing checked or
        // no listener) the dialog only closes.
        if (v == confirmBtn && onBtnClickListener != null && mAdapter.selected >= 0) {
            City city = cities.get(mAdapter.selected);
            dismiss();
            onBtnClickListener.onOKBtnClicked(city);
        } else {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the window over the screen; the transparent background leaves only
                // what the layout itself draws.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * One vh_choice row per city; the checked row shows its check mark.
     */
    private static class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.CityViewHolder> {
        private final ArrayList<City> list;
        /**
         * Index of the checked row into list, or -1 for none; set by onCreateView's preselection
         * and by row taps.
         */
        private int selected = -1;

        CitiesAdapter(ArrayList<City> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_choice, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
            holder.title.setText(list.get(position).getName());
            holder.checkMark.setVisibility(position == selected ? View.VISIBLE : View.GONE);
            // A tap checks the row; tapping the checked row keeps it checked, so a choice can be
            // changed but not cleared. The position is read at tap time because the bound position
            // can be stale; -1 (NO_POSITION) leaves nothing checked.
            holder.itemView.setOnClickListener(v -> {
                selected = holder.getAdapterPosition();
                // Rebinds every row so the previously checked row hides its mark.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class CityViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final View checkMark;

            CityViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                checkMark = itemView.findViewById(R.id.check_mark);
            }
        }
    }
}
