/*
 * Shows one row per channel, each with its image and a horizontal strip of programmes, and filters
 * the rows through Android's Filter, whose filtering runs off the main thread. setFilterData
 * stores the category, live flag, start hour and date, then runs CustomFilter. performFiltering
 * builds copies of the matching channels that hold only the programmes which fit, and
 * publishResults swaps them into channels and calls OnFilterFinishListener. filterList keeps the
 * full list from the constructor, so each pass starts from all the data rather than from the
 * previous result.
 */
package com.calviza.beIN.ui.main.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.tv.Channel;
import com.calviza.beIN.api.tv.TvGuide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelViewHolder> implements Filterable {
    /**
     * Rows currently shown; this starts as the constructor list and is replaced by each filter
     * result.
     */
    ArrayList<Channel> channels;
    /**
     * Full unfiltered data that every filter pass reads; it is not reassigned after construction.
     */
    ArrayList<Channel> filterList;
    private CustomFilter filter;
    private String currentCategory;
    private boolean filterLive;
    private int startTimeToFilter;
    private Date currentSelectedDate;
    /**
     * Reused by every filter pass to build the filter instant.
     */
    private final Calendar calendar;
    private OnFilterFinishListener onFilterFinishListener;

    public ChannelsAdapter(ArrayList<Channel> channels) {
        this.channels = channels;
        this.filterList = channels;
        calendar = Calendar.getInstance();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_tv_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // After a filter has run, channels holds the filtered copies, not the original channels.
        Channel channel = channels.get(position);
        holder.initData(channel);
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    public void setFilterData(String currentCategory, boolean filterLive, int startTimeToFilter, Date currentSelectedDate) {
        this.currentCategory = currentCategory;
        this.filterLive = filterLive;
        this.startTimeToFilter = startTimeToFilter;
        this.currentSelectedDate = currentSelectedDate;
        // Any non-empty text selects the filtering branch; the text itself is never read.
        getFilter().filter("filter");
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // Null or empty text returns the full list unchanged.
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<Channel> filterData = filterData();
                results.count = filterData.size();
                results.values = filterData;
            } else {
                results.count = filterList.size();
                results.values = filterList;
            }
            return results;
        }

        /**
         * Keeps each channel whose category equals currentCategory, ignoring case, and copies it
         * with a new guide list, so that filterList's own guide lists stay whole for the next
         * pass. A matching channel is kept even when none of its programmes pass.
         */
        private ArrayList<Channel> filterData() {
            ArrayList<Channel> data = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                Channel channel = filterList.get(i);
                if (channel.getCategory().equalsIgnoreCase(currentCategory)) {
                    Channel newFilteredChannelObject = new Channel();

                    newFilteredChannelObject.setChannelId(channel.getChannelId());
                    newFilteredChannelObject.setChannelName(channel.getChannelName());
                    newFilteredChannelObject.setCategory(channel.getCategory());
                    newFilteredChannelObject.setStaticChannelCode(channel.getStaticChannelCode());
                    newFilteredChannelObject.setConnectUrl(channel.getConnectUrl());
                    newFilteredChannelObject.setChannelImage(channel.getChannelImage());

                    ArrayList<TvGuide> newTvGuideFilteredList = new ArrayList<>();

                    for (int k = 0; k < channel.getTvGuideList().size(); k++) {
                        TvGuide guide = channel.getTvGuideList().get(k);

                        // filterTime is the selected date at startTimeToFilter:00:00 local time;
                        // for example, hour 20 on the 14th gives the 14th at 20:00:00.
                        calendar.setTime(currentSelectedDate);
                        calendar.set(Calendar.HOUR_OF_DAY, startTimeToFilter);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        long filterTime = calendar.getTime().getTime();

                        Date startDate = guide.getStartTime();
                        Date endDate = guide.getEndTime();

                        // Programmes without a start time are left out.
                        if (startDate != null) {
                            try {
                                long startDatetime = startDate.getTime();
                                long endDateTimestamp = endDate.getTime();

                                // This one-minute slack also keeps a programme that starts up to a
                                // minute before the chosen hour.
                                long filterTimeOffset = filterTime - 60000;// 1 Minute

                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                // Only the day of the month is compared: the programme must start
                                // or end on the same day number as the filter date.
                                boolean isVaildDay = (day == startDate.getDate() || day == endDate.getDate()) ? true : false;

                                // A programme passes if it starts no earlier than a minute before
                                // filterTime, or is still running at filterTime. With a 20:00
                                // filter, a 19:30 to 21:00 show passes by its end, a 20:30 show
                                // passes by its start, and an 18:00 to 19:00 show fails both
                                // tests.
                                if ((filterTimeOffset <= startDatetime || filterTime <= endDateTimestamp) && isVaildDay) {

                                    // With filterLive set, only guides marked live are kept;
                                    // otherwise every guide in the window is kept.
                                    if (filterLive) {
                                        if (guide.isLive()) {
                                            newTvGuideFilteredList.add(guide);
                                        }
                                    } else {
                                        newTvGuideFilteredList.add(guide);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception, such as one from a missing end time, drops only
                                // that programme.
                                e.printStackTrace();
                            }

                        }
                    }
                    newFilteredChannelObject.setTvGuideList(newTvGuideFilteredList);
                    data.add(newFilteredChannelObject);
                }
            }
            return data;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread: the result replaces channels before the rows are redrawn
            // and the listener is called.
            channels = (ArrayList<Channel>) filterResults.values;
            notifyDataSetChanged();
            if (getOnFilterFinishListener() != null) {
                getOnFilterFinishListener().onFilterFinished();
            }
        }
    }

    public OnFilterFinishListener getOnFilterFinishListener() {
        return onFilterFinishListener;
    }

    public void setOnFilterFinishListener(OnFilterFinishListener onFilterFinishListener) {
        this.onFilterFinishListener = onFilterFinishListener;
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView channelImg;
        private RecyclerView tvGuideRecyclerview;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            channelImg = itemView.findViewById(R.id.channel_img);
            tvGuideRecyclerview = itemView.findViewById(R.id.tv_guide_recyclerview);
        }

        public void initData(Channel channel) {
            Picasso.get()
                    .load(channel.getChannelImage())
                    .into(channelImg);
            initAdapter(channel);
        }

        /**
         * A new TvGuideAdapter is set on each bind, because holders are reused for different
         * channels.
         */
        private void initAdapter(Channel channel) {
            ArrayList<TvGuide> tvGuides = channel.getTvGuideList();
            TvGuideAdapter tvGuideAdapter = new TvGuideAdapter(tvGuides, channel.getConnectUrl());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(tvGuideRecyclerview.getContext(), RecyclerView.HORIZONTAL, false);
            tvGuideRecyclerview.setLayoutManager(layoutManager);
            tvGuideRecyclerview.setAdapter(tvGuideAdapter);

            // Scrolls the strip to the first programme airing now, with the current time strictly
            // between its start and end; if none is airing, no scroll happens.
            for (int i = 0; i < tvGuides.size(); i++) {
                TvGuide tvGuide = tvGuides.get(i);
                if (tvGuide.getStartTime() != null) {
                    try {
                        long currentTimeMillis = new Date().getTime();
                        long endDatetime = tvGuide.getEndTime().getTime();

                        if (currentTimeMillis > tvGuide.getStartTime().getTime() && currentTimeMillis < endDatetime) {
                            tvGuideRecyclerview.smoothScrollToPosition(i);
                            return;
                        }
                    } catch (Exception e) {
                        // A missing end time throws here; that programme is skipped and the search
                        // goes on.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    public interface OnFilterFinishListener {
        void onFilterFinished();
    }
}
