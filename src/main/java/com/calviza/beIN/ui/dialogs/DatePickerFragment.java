/*
 * Each factory puts one limit into the arguments and hands off to the private newInstance, which
 * attaches the listener. onCreateDialog checks which key is present, uses it to pick the opening
 * date and then sets the matching bound on the picker. The two factories each store a single
 * limit, though onCreateDialog would apply both if both keys were there.
 */
package com.calviza.beIN.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * The system date picker limited to dates up to a latest or from an earliest date (times in
 * milliseconds). It opens on today, or on the limit when today lies outside the allowed range.
 */
public class DatePickerFragment extends DialogFragment {

    private static final String ARG_MaxDate = "max_date", ARG_MinDate = "min_date";
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    public static DatePickerFragment newInstanceWithMaxDate(long maxDate, DatePickerDialog.OnDateSetListener onDateSetListener) {
        Bundle args = new Bundle();
        args.putLong(ARG_MaxDate, maxDate);
        return newInstance(args, onDateSetListener);
    }

    public static DatePickerFragment newInstanceWithMinDate(long minDate, DatePickerDialog.OnDateSetListener onDateSetListener) {
        Bundle args = new Bundle();
        args.putLong(ARG_MinDate, minDate);
        return newInstance(args, onDateSetListener);
    }

    private static DatePickerFragment newInstance(Bundle args, DatePickerDialog.OnDateSetListener onDateSetListener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        fragment.onDateSetListener = onDateSetListener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Clamping example with now = 5000: a max of 3000 opens at 3000, a min of 8000 opens at
        // 8000, and a max of 9000 leaves 5000.
        long shown = System.currentTimeMillis();
        if (args.containsKey(ARG_MaxDate))
            shown = Math.min(shown, args.getLong(ARG_MaxDate));
        if (args.containsKey(ARG_MinDate))
            shown = Math.max(shown, args.getLong(ARG_MinDate));
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes through
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(shown);
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), onDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The bounds also stop the user from scrolling past the limit; the listener receives year,
        // zero-based month and day.
        if (args.containsKey(ARG_MaxDate))
            dialog.getDatePicker().setMaxDate(args.getLong(ARG_MaxDate));
        if (args.containsKey(ARG_MinDate))
            dialog.getDatePicker().setMinDate(args.getLong(ARG_MinDate));
        return dialog;
    }
}
