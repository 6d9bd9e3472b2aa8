/*
 * Holds app-wide values as static fields: web page addresses, codes for language and gender, and a
 * timer length in seconds. The fields are not final, so any code can reassign them at runtime.
 */
package com.calviza.beIN.util;

public class ConstantsValue {
    public static String FAQUrl = "https://www.vendor.example/en/faqs/?ui=lite";
    public static String contactUrl = "https://www.vendor.example/en/contact-center/?ui=lite";
    public static String privacyUrl = "https://www.vendor.example/en/privacy-policy/?ui=lite";
    public static String termsAndConditionsUrl="https://www.vendor.example/en/terms-conditions/?ui=lite";
    public static String CreateAccountUrl="https://activate.vendor.example";
    /**
     * The codes are strings, not ints, so compare them with equals.
     */
    public static String  English="1";
    public static  String Arabic="2";
    public static  String Male="1";
    public static  String Female="2";


    public static int timerWaitingCallInSeconds = 30;
}
