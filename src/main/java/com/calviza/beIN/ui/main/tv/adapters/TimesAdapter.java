/*
 * Lists the 24 hours of a day as "HH:00" labels, highlights the selected one and reports taps by
 * position, which equals the hour. The constructor selects the current hour and exposes it as
 * firstTimeSelectedPosition for the first scroll.
 */
package com.calviza.beIN.ui.main.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimesAdapter extends RecyclerView.Adapter<TimesAdapter.DayViewHolder> {
    ArrayList<String> times = new ArrayList<>();
    public String currentSelectedTime;
    public int firstTimeSelectedPosition;
    private OnTimeSelectListener onTimeSelectListener;

    public TimesAdapter() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        int currentHour = 0;
        try {
            // If parsing fails, the hour stays 0 and "00:00" is selected.
            currentHour = Integer.parseInt(simpleDateFormat.format(new Date()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        for (int i = 0; i <= 23; i++) {
            String time;
            // Single-digit hours get a leading zero; for example, 5 becomes "05:00".
            if (String.valueOf(i).length() < 2) {
                time = "0" + i + ":00";
            } else {
                time = i + ":00";
            }
            if (i == currentHour) {
                currentSelectedTime = time;
                firstTimeSelectedPosition = i;
            }
            times.add(time);
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_tv_time, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        String time = times.get(position);
        // The default background is set first, because a recycled holder may still carry the
        // selected one.
        holder.time.setBackgroundResource(R.drawable.time_bg);
        if (currentSelectedTime.equalsIgnoreCase(time)) {
            holder.time.setBackgroundResource(R.drawable.time_bg_selected);
        }

        holder.time.setText("" + time);

        // Stores the label, reports the position as the hour, then rebinds all labels to move the
        // highlight.
        holder.time.setOnClickListener(view -> {
            currentSelectedTime = time;
            if (getOnTimeSelectListener() != null) {
                getOnTimeSelectListener().onTimeSelected(position);
            }
            notifyDataSetChanged();
        });
    }

    public OnTimeSelectListener getOnTimeSelectListener() {
        return onTimeSelectListener;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    @Override
    public int getItemCount() {
        return times != null ? times.size() : 0;
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView time;

        public DayViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            time = itemView.findViewById(R.id.time);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(int hour);
    }
}
