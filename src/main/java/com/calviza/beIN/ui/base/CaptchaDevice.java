/*
 * Names the service that issued a captcha token, each constant carrying the text label that
 * getTextName returns.
 */
package com.calviza.beIN.ui.base;

public enum CaptchaDevice {
    huawei("HUAWEI"),
    Android("Android");

    private final String textName;

    private CaptchaDevice(String textName) {
        this.textName = textName;
    }

    public String getTextName() {
        return textName;
    }
}
