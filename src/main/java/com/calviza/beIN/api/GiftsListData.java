package com.calviza.beIN.api;

import com.calviza.beIN.beans.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * What get_gifts answers: the gifts on offer, in the server's order.
 */
public class GiftsListData {
    private ArrayList<Gift> gifts = new ArrayList<>();

    public ArrayList<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = new ArrayList<>(gifts);
    }
}
