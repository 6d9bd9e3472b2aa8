package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei Mobile Services' call status: a code and a message, carried by ApiException.
 */
public class Status {
    public static final Status FAILURE = new Status(1, "failure");

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
