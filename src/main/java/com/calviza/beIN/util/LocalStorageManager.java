/*
 * Keeps the app's saved values in one SharedPreferences file behind a single static instance.
 * getInstance returns null until init has run. String values go through get and put, where a
 * missing key reads as an empty string and writes are applied asynchronously. Booleans and ints
 * call the preferences directly, each with its own default. Account info, VAT info, app constants
 * and smart-card ids are rebuilt from JSON text on each read. The subscriptions list is copied
 * into and out of a field, so callers never share the stored list.
 */
package com.calviza.beIN.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.calviza.beIN.beans.AccountInfoResponse;
import com.calviza.beIN.beans.AppConstants;
import com.calviza.beIN.beans.LocalSmartCardIds;
import com.calviza.beIN.beans.LocalUser;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.beans.VatInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's saved values (session, account, settings), kept in shared preferences. The subscriptions
 * list is kept in memory for the running app only. init must run first (the Application does it).
 */
public class LocalStorageManager {

    /**
     * The preferences file name; changing it would start from an empty store.
     */
    private static final String PREFS = "local_storage";
    /**
     * These key strings are what is written on the device, so renaming one makes its saved value
     * unreadable.
     */
    private static final String TOKEN = "token", USERNAME = "username", PASSWORD = "password",
            ACCOUNT_NAME = "account_name", USER_ID = "user_id", HAS_ACTIVE_USER = "has_active_user",
            LANGUAGE = "language", APP_CONSTANTS = "app_constants", ACCOUNT_INFO = "account_info",
            VAT_INFO = "vat_info", BIOMETRIC = "biometric", FINGER_PRINT = "finger_print",
            SLIDER_LAST_UPDATE = "slider_last_update", PAYMENT_LOG_KEY = "payment_log_key",
            DONT_SHOW_AGAIN = "first_time_dont_show_again", GIFT_ENABLED = "gift_enabled",
            WALLET_AMOUNT_POSITION = "USER_WALLET_AMOUNT_POSTION", WALLET_BATCH_ID = "wallet_batch_id",
            WALLET_SMART_CARD_ID = "wallet_smart_card_id", LAST_LATITUDE = "last_latitude",
            LAST_LONGITUDE = "last_longitude", SMART_CARD_IDS = "smart_card_ids";

    private static LocalStorageManager instance;
    private final SharedPreferences prefs;
    private ArrayList<UserSubscriptionsItem> userSubscriptions;

    private LocalStorageManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the instance. The application context is used so the instance holds no
     * activity.
     */
    public static void init(Context context) {
        instance = new LocalStorageManager(context.getApplicationContext());
    }

    public static LocalStorageManager getInstance() {
        return instance;
    }

    /**
     * Missing keys give an empty string, not null, so callers test isEmpty.
     */
    private String get(String key) {
        return prefs.getString(key, "");
    }

    /**
     * apply writes to disk in the background, but later reads through the same preferences see the
     * new value at once.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void addToken(String token) {
        put(TOKEN, token);
    }

    public String getToken() {
        return get(TOKEN);
    }

    /**
     * Removing the token alone makes hasActiveUser false even while its flag stays true.
     */
    public void removeToken() {
        prefs.edit().remove(TOKEN).apply();
    }

    public void addUsername(String username) {
        put(USERNAME, username);
    }

    public String getUsername() {
        return get(USERNAME);
    }

    public void addPassword(String password) {
        put(PASSWORD, password);
    }

    public void addAccountname(String accountName) {
        put(ACCOUNT_NAME, accountName);
    }

    public String getAccountname() {
        return get(ACCOUNT_NAME);
    }

    public void addUserID(String userID) {
        put(USER_ID, userID);
    }

    public String getUserID() {
        return get(USER_ID);
    }

    public void setHasActiveUser(boolean hasActiveUser) {
        prefs.edit().putBoolean(HAS_ACTIVE_USER, hasActiveUser).apply();
    }

    /**
     * A signed-in user whose token is still stored.
     */
    public boolean hasActiveUser() {
        // Both are needed: the flag set and a non-empty token.
        return prefs.getBoolean(HAS_ACTIVE_USER, false) && !getToken().isEmpty();
    }

    public boolean isUserLoggedInBefore() {
        // Any stored username counts, even when the token has been removed.
        return !getUsername().isEmpty();
    }

    public String getCurrentLanguage() {
        // Defaults to "en" when no language is saved.
        return prefs.getString(LANGUAGE, "en");
    }

    public void setCurrentLanguage(String language) {
        put(LANGUAGE, language);
    }

    public void setAppConstant(String appConstantsJson) {
        put(APP_CONSTANTS, appConstantsJson);
    }

    public AppConstants getAppConstant() {
        // Reads with a null default, unlike get, so fromJSON receives null when nothing was saved.
        return new AppConstants().fromJSON(prefs.getString(APP_CONSTANTS, null));
    }

    public void saveAccountInfo(String accountInfoJson) {
        put(ACCOUNT_INFO, accountInfoJson);
    }

    /**
     * Null when nothing readable is saved.
     */
    public AccountInfoResponse getAccountInfo() {
        try {
            // With nothing saved, the empty string is parsed; any JSONException turns into null.
            return new AccountInfoResponse().fromJson(get(ACCOUNT_INFO));
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveVatInfo(JSONObject vatInfo) {
        put(VAT_INFO, vatInfo.toString());
    }

    public VatInfo getVatInfo() {
        VatInfo vatInfo = new VatInfo();
        try {
            // new JSONObject throws on an empty string, so with nothing saved this returns a
            // VatInfo with VAT amount 0, never null.
            vatInfo.fromJson(new JSONObject(get(VAT_INFO)));
        } catch (JSONException e) {
            vatInfo.setVATAmount(0);
        }
        return vatInfo;
    }

    public void setBiometricStatus(boolean enabled) {
        prefs.edit().putBoolean(BIOMETRIC, enabled).apply();
    }

    public boolean isBiometricEnabled() {
        return prefs.getBoolean(BIOMETRIC, false);
    }

    /**
     * The credentials of the last sign-in, used for a biometric sign-in.
     */
    public LocalUser getBiometricData() {
        // The password has no getter of its own and is read here straight from its key.
        return new LocalUser(getUsername(), get(PASSWORD));
    }

    /**
     * An id for this installation, made on first use.
     */
    public String getFingerPrint() {
        String fingerPrint = get(FINGER_PRINT);
        // A random UUID is made and stored on the first call and returned on every later one,
        // until the preferences are cleared.
        if (fingerPrint.isEmpty()) {
            fingerPrint = UUID.randomUUID().toString();
            put(FINGER_PRINT, fingerPrint);
        }
        return fingerPrint;
    }

    public String getImageSliderLastUpdate() {
        return get(SLIDER_LAST_UPDATE);
    }

    public void setImageSliderLastUpdate(String lastUpdate) {
        put(SLIDER_LAST_UPDATE, lastUpdate);
    }

    public String getPaymentLogKey() {
        return get(PAYMENT_LOG_KEY);
    }

    public void savePaymentLogKey(String key) {
        put(PAYMENT_LOG_KEY, key);
    }

    public boolean isFirstTime_To_dontShowAgin() {
        return prefs.getBoolean(DONT_SHOW_AGAIN, false);
    }

    public void setFirstTime_to_dontShowAgin(boolean dontShowAgain) {
        prefs.edit().putBoolean(DONT_SHOW_AGAIN, dontShowAgain).apply();
    }

    public void setGiftEnabled(boolean enabled) {
        prefs.edit().putBoolean(GIFT_ENABLED, enabled).apply();
    }

    public boolean isGiftEnabled() {
        return prefs.getBoolean(GIFT_ENABLED, false);
    }

    public int getWalletAmountPostion() {
        // Defaults to 100 when no position is saved.
        return prefs.getInt(WALLET_AMOUNT_POSITION, 100);
    }

    public void saveWalletAmountPostion(int position) {
        prefs.edit().putInt(WALLET_AMOUNT_POSITION, position).apply();
    }

    /**
     * Removes a key of any type, not only ints.
     */
    public void removeInt(String key) {
        prefs.edit().remove(key).apply();
    }

    public void saveWalletBatchID(String batchID) {
        put(WALLET_BATCH_ID, batchID);
    }

    public void saveWalletSmartCardID(String smartCardID) {
        put(WALLET_SMART_CARD_ID, smartCardID);
    }

    public void setLastKnownLocation(Location location) {
        // A null location is ignored. Latitude and longitude are stored as text in one edit, so
        // both are written together.
        if (location != null)
            prefs.edit().putString(LAST_LATITUDE, String.valueOf(location.getLatitude()))
                    .putString(LAST_LONGITUDE, String.valueOf(location.getLongitude())).apply();
    }

    public void saveLocalSmartCardIds(LocalSmartCardIds ids) {
        put(SMART_CARD_IDS, ids.toJson().toString());
    }

    /**
     * Null when none are saved.
     */
    public LocalSmartCardIds getLocalSmartCardIds() {
        // A null default tells "never saved" apart from saved text.
        String json = prefs.getString(SMART_CARD_IDS, null);
        return json == null ? null : LocalSmartCardIds.fromJson(json);
    }

    public void clearLocalSmartCardIds() {
        prefs.edit().remove(SMART_CARD_IDS).apply();
    }

    public void saveUserSubscriptions(FragmentActivity activity, ArrayList<UserSubscriptionsItem> items) {
        // A copy is stored, so later edits to the caller's list don't change it; null clears it.
        userSubscriptions = items == null ? null : new ArrayList<>(items);
    }

    public ArrayList<UserSubscriptionsItem> getUserSubscriptions(FragmentActivity activity) {
        // Always returns a new list, empty when nothing is stored, so callers may change it
        // freely.
        return userSubscriptions == null ? new ArrayList<>() : new ArrayList<>(userSubscriptions);
    }

    public void clearUserSubscriptions(FragmentActivity activity) {
        // Only the in-memory list is dropped; nothing in the preferences changes.
        userSubscriptions = null;
    }
}
