package com.calviza.beIN.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Patterns;

import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of the screens and request classes.
 */
public class StaticMethods {

    /**
     * The form body of a POST: key=value pairs, URL-encoded and joined by "&". A null value is
     * sent as an empty one.
     */
    public static String getPostDataString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0)
                result.append("&");
            result.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isConnectionAvailable(FragmentActivity activity) {
        if (activity == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when version is at least required, comparing dotted numbers part by part ("2.5.10" is
     * above "2.5.9"). An empty required version accepts any.
     */
    public static boolean acceptedVersion(String required, String version) {
        if (required == null || required.trim().isEmpty())
            return true;
        if (version == null)
            return false;
        String[] need = required.trim().split("\\.");
        String[] have = version.trim().split("\\.");
        for (int i = 0; i < Math.max(need.length, have.length); i++) {
            int n = i < need.length ? toNumber(need[i]) : 0;
            int h = i < have.length ? toNumber(have[i]) : 0;
            if (h != n)
                return h > n;
        }
        return true;
    }

    private static int toNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * At least 8 characters with an upper-case letter, a lower-case letter and a digit.
     */
    public static boolean isStrongPassword(String password) {
        return password != null && password.length() >= 8 && password.matches(".*[A-Z].*")
                && password.matches(".*[a-z].*") && password.matches(".*[0-9].*");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The country of the device's network, else of its SIM, else of its locale (ISO 3166 alpha-2).
     */
    public static String getCountryIso(FragmentActivity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager == null ? null : manager.getNetworkCountryIso();
        if ((iso == null || iso.isEmpty()) && manager != null)
            iso = manager.getSimCountryIso();
        if (iso == null || iso.isEmpty())
            iso = Locale.getDefault().getCountry();
        return iso;
    }

    public static boolean isAppInForground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * The text with each <b>...</b> part set in bold and the tags taken out; everything else,
     * line breaks included, stays as written. A null text gives an empty one.
     */
    public static SpannableStringBuilder changeBoldHtmlInsideText(Context context, String text) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        String rest = text == null ? "" : text;
        int open;
        while ((open = rest.toLowerCase(Locale.ROOT).indexOf("<b>")) >= 0) {
            int close = rest.toLowerCase(Locale.ROOT).indexOf("</b>", open + 3);
            if (close < 0)
                break;
            result.append(rest, 0, open);
            int start = result.length();
            result.append(rest, open + 3, close);
            result.setSpan(new StyleSpan(Typeface.BOLD), start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rest = rest.substring(close + 4);
        }
        return result.append(rest);
    }

    /**
     * The due date of a plan billed afterwards: one month from today, as dd/MM/yyyy.
     */
    public static String getNextDueTime() {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(due.getTime());
    }
}
