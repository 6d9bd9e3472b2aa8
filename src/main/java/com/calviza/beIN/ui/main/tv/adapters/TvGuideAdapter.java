/*
 * Binds TV guide entries to RecyclerView rows, each showing a category, a title, a start–end time
 * and a progress bar for how far the programme has run. onCreateViewHolder inflates a row, and its
 * holder caches the child views once. onBindViewHolder fills those views from the entry at that
 * position. It also makes the row open the adapter's single connect URL when tapped. While binding
 * a programme that is on air by the device clock, it passes that position to the optional
 * CurrentRunningTimeListener.
 */
package com.calviza.beIN.ui.main.tv.adapters;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.tv.TvGuide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TvGuideAdapter extends RecyclerView.Adapter<TvGuideAdapter.TvGuideViewHolder> {
    private final String connectUrl;
    ArrayList<TvGuide> tvGuides;
    private CurrentRunningTimeListener currentRunningTimeListener;

    /**
     * An empty list gets one blank placeholder entry with null times, so one row still appears
     * with no time text and a hidden progress bar; the caller's list object itself is changed and
     * kept.
     */
    public TvGuideAdapter(ArrayList<TvGuide> tvGuides, String connectUrl) {
        if (tvGuides.isEmpty()) {
            TvGuide tvGuide = new TvGuide();
            tvGuide.setCategory("");
            tvGuide.setChannelCode("");
            tvGuide.setDuration("");
            tvGuide.setEndTime(null);
            tvGuide.setStartTime(null);
            tvGuide.setId("");
            tvGuide.setLive(false);
            tvGuide.setTitle("");
            tvGuides.add(tvGuide);
        }
        this.tvGuides = tvGuides;
        this.connectUrl = connectUrl;
    }

    @NonNull
    @Override
    public TvGuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_tv_channel_guide, parent, false);
        return new TvGuideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TvGuideViewHolder holder, int position) {
        final TvGuide tvGuide = tvGuides.get(position);
        // Every row opens the same connectUrl rather than anything from its own entry; a null,
        // empty or literal "null" value makes the tap do nothing.
        holder.root.setOnClickListener(v -> {
            String url = connectUrl;
            Log.d("url", "onBindViewHolder: url ->" + url);
            if (url != null && !url.equalsIgnoreCase("null") && !url.isEmpty()) {
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;

                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                holder.root.getContext().startActivity(newIntent);
            }
        });
        // The badge follows the entry's own live flag, which can disagree with the on-air check
        // computed from the clock further down.
        if (tvGuide.isLive()) {
            holder.liveTextView.setVisibility(View.VISIBLE);
        } else {
            holder.liveTextView.setVisibility(View.GONE);
        }
        holder.category.setText(tvGuide.getCategory() + "");
        holder.msg.setText(tvGuide.getTitle() + "");


        if (tvGuide.getStartTime() != null && tvGuide.getEndTime() != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Times show as 24-hour HH:mm in the device's default time zone, giving for example
            // "20:00 - 21:45".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            String time = "";
            if (tvGuide.getStartTime() != null) {
                time = simpleDateFormat.format(tvGuide.getStartTime()) + "";
            }
            if (tvGuide.getEndTime() != null) {
                String endTime = simpleDateFormat.format(tvGuide.getEndTime());
                String separator = time.isEmpty() ? "" : " - ";
                time = time + separator + endTime;
            }
            holder.time.setText(time);


            long currentTime = new Date().getTime();
            long endTime = tvGuide.getEndTime().getTime();
            long startTime = tvGuide.getStartTime().getTime();
            long totalProgressDuration = endTime - startTime;
            // Both comparisons are strict, so exactly at the start or end time the programme
            // counts as not on air. The listener fires on each bind of an on-air row, so it can be
            // called again whenever that row is rebound.
            boolean isLive = currentTime > startTime && currentTime < endTime;
            if (isLive) {
                if (getCurrentRunningTimeListener() != null) {
                    getCurrentRunningTimeListener().onCurrentRunningTime(position);
                }

                // Max and progress are both whole minutes: a 20:00–21:45 programme gives max 105,
                // and at 20:30 progress is 30.
                long maxProgress = ((totalProgressDuration / 1000) / 60);
                holder.progressBar.setMax((int) maxProgress);

                long currentProgressDuration = currentTime - startTime;
                long progress = 0;
                try {
                    progress = ((currentProgressDuration / 1000) / 60);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                holder.progressBar.setProgress((int) progress);
            } else if (currentTime >= endTime) {
                holder.progressBar.setMax((int) totalProgressDuration);
                holder.progressBar.setProgress((int) totalProgressDuration);
            } else if (currentTime < startTime) {
                holder.progressBar.setMax(0);
                holder.progressBar.setProgress(0);
            }
        } else {
            holder.time.setText("");
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    public CurrentRunningTimeListener getCurrentRunningTimeListener() {
        return currentRunningTimeListener;
    }

    public void setCurrentRunningTimeListener(CurrentRunningTimeListener currentRunningTimeListener) {
        this.currentRunningTimeListener = currentRunningTimeListener;
    }

    @Override
    public int getItemCount() {
        return tvGuides != null ? tvGuides.size() : 0;
    }

    /**
     * Receives the adapter position of a programme found on air while its row is being bound.
     */
    public interface CurrentRunningTimeListener {
        void onCurrentRunningTime(int position);
    }

    class TvGuideViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView liveTextView;
        private TextView category;
        private TextView msg;
        private TextView time;
        private ProgressBar progressBar;

        public TvGuideViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * Looks each child view up once per holder, so later binds reuse these references instead
         * of searching the layout again.
         */
        private void initView(View view) {
            root = view.findViewById(R.id.root);
            liveTextView = view.findViewById(R.id.live_textView);
            category = view.findViewById(R.id.category);
            msg = view.findViewById(R.id.msg);
            time = view.findViewById(R.id.time);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
