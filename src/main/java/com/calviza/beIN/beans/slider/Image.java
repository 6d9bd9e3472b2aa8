/*
 * Holds one slide's data as plain fields with getters and setters. Nothing is checked or computed,
 * so a slide sent without a tablet link keeps null there, and an order that was never set stays 0.
 */
package com.calviza.beIN.beans.slider;

/**
 * One slide of the home slider: its image link, the link for landscape tablets and its order.
 */
public class Image {
    private String link, tabletLandscapeLink;
    /**
     * Position of the slide among the others; an int, so it reads 0 when the server sent none.
     */
    private int order;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTabletLandscapeLink() {
        return tabletLandscapeLink;
    }

    public void setTabletLandscapeLink(String tabletLandscapeLink) {
        this.tabletLandscapeLink = tabletLandscapeLink;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "Image{" +
                "link='" + link + '\'' +
                ", tabletLandscapeLink='" + tabletLandscapeLink + '\'' +
                ", order=" + order +
                '}';
    }
}
