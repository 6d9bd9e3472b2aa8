package com.calviza.beIN.beans;

/**
 * What an ID upload answers: the review state of the front and of the back image.
 */
public class UploadDocumentResponse {
    private String IDFront, IDBack;

    public String getIDFront() {
        return IDFront;
    }

    public void setIDFront(String IDFront) {
        this.IDFront = IDFront;
    }

    public String getIDBack() {
        return IDBack;
    }

    public void setIDBack(String IDBack) {
        this.IDBack = IDBack;
    }
}
