package com.calviza.beIN.api.tv;

import java.util.Date;

/**
 * One programme of a channel's guide: its title and category, when it starts and ends, and whether
 * it is broadcast live. Times may be null (an empty row).
 */
public class TvGuide {
    private String id;
    private String channelCode;
    private String title;
    private String category;
    private String duration;
    private Date startTime;
    private Date endTime;
    private boolean live;

    public void setId(String id) {
        this.id = id;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
