/*
 * Keeps one smart card id per action (renew, box office, add-on, promotions, top-up, upgrade),
 * plus the top-up card number and the upgrade package name, as eight strings that start empty
 * rather than null. toJson and fromJson use the same eight keys, so a value written with
 * toJson().toString() and read back with fromJson comes back unchanged, except that put drops a
 * null field and it returns as "". Either method catches a JSONException, prints the trace and
 * still returns an object.
 */
package com.calviza.beIN.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first smart card flagged for each action in the last subscriptions reply, so a push action
 * can open that action for it.
 */
public class LocalSmartCardIds {
    /**
     * An empty string means no card is flagged for that action, so callers can test isEmpty()
     * without a null check as long as no setter was given null.
     */
    private String renewSmartCardId = "", boxOfficeSmartCardId = "", addonSmartCardId = "",
            promotionsSmartCardId = "", topUpSmartCardId = "", topUpSmartCardNumber = "",
            upgradeSmartCardId = "", upgradePackageName = "";

    public String getRenewSmartCardId() { return renewSmartCardId; }
    public void setRenewSmartCardId(String renewSmartCardId) { this.renewSmartCardId = renewSmartCardId; }
    public String getBoxOfficeSmartCardId() { return boxOfficeSmartCardId; }
    public void setBoxOfficeSmartCardId(String boxOfficeSmartCardId) { this.boxOfficeSmartCardId = boxOfficeSmartCardId; }
    public String getAddonSmartCardId() { return addonSmartCardId; }
    public void setAddonSmartCardId(String addonSmartCardId) { this.addonSmartCardId = addonSmartCardId; }
    public String getPromotionsSmartCardId() { return promotionsSmartCardId; }
    public void setPromotionsSmartCardId(String promotionsSmartCardId) { this.promotionsSmartCardId = promotionsSmartCardId; }
    public String getTopUpSmartCardId() { return topUpSmartCardId; }
    public void setTopUpSmartCardId(String topUpSmartCardId) { this.topUpSmartCardId = topUpSmartCardId; }
    public String getTopUpSmartCardNumber() { return topUpSmartCardNumber; }
    public void setTopUpSmartCardNumber(String topUpSmartCardNumber) { this.topUpSmartCardNumber = topUpSmartCardNumber; }
    public String getUpgradeSmartCardId() { return upgradeSmartCardId; }
    public void setUpgradeSmartCardId(String upgradeSmartCardId) { this.upgradeSmartCardId = upgradeSmartCardId; }
    public String getUpgradePackageName() { return upgradePackageName; }
    public void setUpgradePackageName(String upgradePackageName) { this.upgradePackageName = upgradePackageName; }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("renew", renewSmartCardId).put("box_office", boxOfficeSmartCardId)
                    .put("addon", addonSmartCardId).put("promotions", promotionsSmartCardId)
                    .put("top_up", topUpSmartCardId).put("top_up_number", topUpSmartCardNumber)
                    .put("upgrade", upgradeSmartCardId).put("upgrade_package", upgradePackageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * If json can't be parsed, the JSONObject constructor throws before any field is set, so the
     * result keeps all eight "" defaults.
     */
    public static LocalSmartCardIds fromJson(String json) {
        LocalSmartCardIds ids = new LocalSmartCardIds();
        try {
            JSONObject object = new JSONObject(json);
            // optString gives "" for a missing key, so a partial object reads with the missing
            // fields empty, the same as the defaults.
            ids.renewSmartCardId = object.optString("renew");
            ids.boxOfficeSmartCardId = object.optString("box_office");
            ids.addonSmartCardId = object.optString("addon");
            ids.promotionsSmartCardId = object.optString("promotions");
            ids.topUpSmartCardId = object.optString("top_up");
            ids.topUpSmartCardNumber = object.optString("top_up_number");
            ids.upgradeSmartCardId = object.optString("upgrade");
            ids.upgradePackageName = object.optString("upgrade_package");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }
}
