package com.calviza.beIN.beans;

/**
 * One line of the wallet transfer history: when, to or from whom (username and name), the
 * message, the amount, and the action (sent or received).
 */
public class TransferHistoryItem {
    private String date, sendTo, name, message, amount, action;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
