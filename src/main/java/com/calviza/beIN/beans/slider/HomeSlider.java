package com.calviza.beIN.beans.slider;

import java.util.ArrayList;
import java.util.List;

/**
 * The home slider: when the server last changed it and its images in the order sent.
 */
public class HomeSlider {
    private String lastUpdated;
    private List<Image> images = new ArrayList<>();

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return "HomeSlider{" +
                "lastUpdated='" + lastUpdated + '\'' +
                ", images=" + images +
                '}';
    }
}
