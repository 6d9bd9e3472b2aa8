/*
 * Shows seven day cells, today and the next six days, highlights the selected one and reports taps
 * through OnDaySelectListener. The selection is held in currentSelectedDate and matched to a cell
 * by exact millisecond value. This works because a tap stores the very Date object taken from
 * dates. Each tap rebinds every cell to move the highlight.
 */
package com.calviza.beIN.ui.main.tv.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.BeINApplication;
import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayViewHolder> {
    ArrayList<Date> dates = new ArrayList<>();
    private Date currentSelectedDate;
    private OnDaySelectListener onDaySelectListener;
    private final BaseActivity activity;
    private boolean landscapeTablet;

    public DaysAdapter(BaseActivity activity, boolean landscapeTablet) {
        this.activity = activity;
        this.landscapeTablet = landscapeTablet;
        // Each date is now plus i days, keeping the current time of day; the first one, today,
        // starts selected.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            Date date = calendar.getTime();
            if (i == 0) {
                this.currentSelectedDate = date;
            }
            dates.add(date);
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_tv_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        Date date = dates.get(position);
        // "dd" gives the two-digit day number and "EEE" the short English weekday, such as "05"
        // and "Mon"; position 0 shows "Today" instead of the weekday.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat dayOfTheWeekFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        String day = simpleDateFormat.format(date);
        String dayOfTheWeek = dayOfTheWeekFormat.format(date);

        if (position == 0) {
            dayOfTheWeek = "Today";
        }

        holder.date.setText(day);
        holder.day.setText(dayOfTheWeek);
        Typeface fontExtraLight = Typeface.createFromAsset(activity.getAssets(), BeINApplication.arabicFont);
        Typeface fontBold = Typeface.createFromAsset(activity.getAssets(), BeINApplication.arabicFont_bold);

        // For the selected cell, landscape tablets use one background at any position, while other
        // layouts use separate drawables for the first and last cell and plain white in between.
        if (date.getTime() == currentSelectedDate.getTime()) {
            if (landscapeTablet) {
                holder.root.setBackgroundResource(R.drawable.select_day_bg);
            } else {
                if (position == 0) {
                    holder.root.setBackgroundResource(R.drawable.days_white_strt_bg);
                } else if (position == (getItemCount() - 1)) {
                    holder.root.setBackgroundResource(R.drawable.days_white_end_bg);
                } else {
                    holder.root.setBackgroundColor(Color.WHITE);
                }
            }

            holder.day.setTypeface(fontBold);
            holder.date.setTypeface(fontBold);
        } else {
            // Unselected cells are reset explicitly, because holders are reused.
            holder.root.setBackgroundColor(Color.TRANSPARENT);
            holder.day.setTypeface(fontExtraLight);
            holder.date.setTypeface(fontExtraLight);
        }
        // The listener runs before the rebind, so the fragment starts its request with the new
        // date.
        holder.root.setOnClickListener(view -> {
            currentSelectedDate = date;
            if (getOnDaySelectListener() != null) {
                getOnDaySelectListener().onDaySelected(date);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return dates != null ? dates.size() : 0;
    }

    public OnDaySelectListener getOnDaySelectListener() {
        return onDaySelectListener;
    }

    public void setOnDaySelectListener(OnDaySelectListener onDaySelectListener) {
        this.onDaySelectListener = onDaySelectListener;
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView day;
        public LinearLayout root;

        public DayViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            root = itemView.findViewById(R.id.root);
            date = itemView.findViewById(R.id.date);
            day = itemView.findViewById(R.id.day);
        }
    }

    public interface OnDaySelectListener {
        void onDaySelected(Date selectedDate);
    }
}
