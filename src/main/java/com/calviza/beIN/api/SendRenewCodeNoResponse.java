/*
 * Holds the batch id, identifier and message of a renew-code reply as plain mutable strings, with
 * getters, setters and a readable toString.
 */
package com.calviza.beIN.api;

public class SendRenewCodeNoResponse {

    /**
     * These fields are package-private and start as null. toString prints any unset field as the
     * text "null".
     */
    String
            batchId,
            identifier,
            message;

    public String getIdentifier() {
        return identifier;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "responseObj{" +
                "BatchId='" + batchId + '\'' +
                ", Identifier='" + identifier + '\'' +
                ", Message='" + message + '\'' +
                '}';
    }
}
