/*
 * Builds a Channel, with its TvGuide programmes, from one channel object of a TV-guide reply.
 * fromJson reads the channel fields first. It then walks TvGuideList and builds one TvGuide per
 * item, each carrying the channel's static code. The programme list is replaced only after the
 * loop finishes.
 */
package com.calviza.beIN.api.tv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A TV channel of the guide: its id, name, logo, category ("sports" or "entertainment"), the link
 * that opens it, and its programmes of the day asked for.
 */
public class Channel {
    private String channelId;
    private String channelName;
    private String channelImage;
    private String category;
    private String connectUrl;
    private String staticChannelCode;
    /**
     * Starts empty, so getTvGuideList is non-null before fromJson runs.
     */
    private ArrayList<TvGuide> tvGuideList = new ArrayList<>();

    /**
     * Fills this channel from one item of the "channels" array. Programme times are local times
     * written "yyyy-MM-dd HH:mm:ss"; a programme whose time can't be read is left out.
     */
    public void fromJson(JSONObject json) throws JSONException {
        // These four keys are required. A missing one throws JSONException and stops the parse,
        // leaving the fields set before it already changed.
        setChannelId(json.getString("ChannelId"));
        setChannelName(json.getString("ChannelName"));
        setChannelImage(json.getString("ChannelImage"));
        setCategory(json.getString("Category"));
        setConnectUrl(json.optString("ConnectUrl", ""));
        // Has to be set before the loop, which copies it into every programme. When the key is
        // absent, each programme gets an empty code.
        setStaticChannelCode(json.optString("StaticChannelCode", ""));

        // Locale.ENGLISH keeps the digits the pattern expects whatever the device locale is;
        // parsing uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        ArrayList<TvGuide> guides = new ArrayList<>();
        JSONArray items = json.getJSONArray("TvGuideList");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            TvGuide guide = new TvGuide();
            guide.setId(item.optString("Id", ""));
            guide.setChannelCode(getStaticChannelCode());
            // Title, StartTime and EndTime are required. A programme missing one throws
            // JSONException out of fromJson, so the list built so far is lost and the channel
            // keeps its old programmes.
            guide.setTitle(item.getString("Title"));
            guide.setCategory(item.optString("Category", ""));
            guide.setDuration(item.optString("Duration", ""));
            guide.setLive(item.optBoolean("IsLive", false));
            try {
                guide.setStartTime(format.parse(item.getString("StartTime")));
                guide.setEndTime(format.parse(item.getString("EndTime")));
            } catch (ParseException e) {
                e.printStackTrace();
                // Both times have to parse: if the start parses but the end does not, the
                // programme is still skipped.
                continue;
            }
            guides.add(guide);
        }
        // Replaced only here, so an aborted parse never leaves a half-built list.
        setTvGuideList(guides);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public String getStaticChannelCode() {
        return staticChannelCode;
    }

    public void setStaticChannelCode(String staticChannelCode) {
        this.staticChannelCode = staticChannelCode;
    }

    public ArrayList<TvGuide> getTvGuideList() {
        return tvGuideList;
    }

    public void setTvGuideList(ArrayList<TvGuide> tvGuideList) {
        this.tvGuideList = tvGuideList;
    }
}
