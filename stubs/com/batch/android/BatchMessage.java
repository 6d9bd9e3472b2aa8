package com.batch.android;

/**
 * Stand-in for the Batch push SDK's in-app message: the title and text that a push carried (see
 * Batch.java). It is shown as a plain dialog; no other message formats are rebuilt.
 */
public class BatchMessage {
    private final String title;
    private final String body;

    BatchMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    String getTitle() {
        return title;
    }

    String getBody() {
        return body;
    }
}
