/*
 * Fetches the subscriptions of the customer stored in LocalStorageManager with a form-encoded
 * POST, turns each JSON entry into a UserSubscriptionsItem, and hands the result to a listener.
 * doInBackground does the network and parsing work and stores the outcome in the baseResponse and
 * response_code fields. onPostExecute later reads those fields and passes baseResponse to the
 * listener, if one is set. The constructor starts the task at once, so setOnResponseListener is
 * called after construction, and the listener is read only in onPostExecute. A successful reply
 * also saves in LocalStorageManager, for each action kind, the first smart card whose flag for
 * that action is true, or clears those saved ids when the list has no entries.
 */
package com.calviza.beIN.api;

import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.LocalSmartCardIds;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no task parameters and has no progress or result value; all output travels through the
 * fields below.
 */
public class GetUserSubscriptions extends BaseAsyncTask<Void, Void, Void> {

  /**
   * Read only in onPostExecute; when it is null, the parsed result goes nowhere.
   */
  private ResponseListener<ArrayList<UserSubscriptionsItem>> onResponseListener;
  /**
   * Stays null if the request fails before a response code is read, and then the listener receives
   * null. For a non-200 reply it is an empty BaseResponse with no code, message or data.
   */
  private BaseResponse<ArrayList<UserSubscriptionsItem>> baseResponse;

  /**
   * Set from the reply's JSON only when the HTTP status is 200 and both keys are present;
   * otherwise they stay null.
   */
  private String message, response_code;

  /**
   * The work begins here, so a caller cannot supply a listener first and must call
   * setOnResponseListener on the new object.
   */
  public GetUserSubscriptions() {
    this.execute();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground(Void... voids) {
    BufferedReader bufferedReader = null;
    try {
      URL url = new URL("https://api.example/mobile_app/New_Services/v2/get_user_subscriptions");
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Both limits are 50000 ms, that is 50 seconds for connecting and 50 seconds for waiting on
      // reads.
      connection.setReadTimeout(50000);
      connection.setConnectTimeout(50000);
      connection.setRequestMethod("POST");
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestProperty("os", device);

      HashMap<String, String> postDataParams = new HashMap<>();

      LocalStorageManager localStorageManager = LocalStorageManager.getInstance();
      String userID = localStorageManager.getUserID();
      String token = localStorageManager.getToken();

      connection.setRequestProperty("language", localStorageManager.getCurrentLanguage());

      postDataParams.put("customer_id", userID);
      postDataParams.put("token", token);
      // The username is sent only with a non-empty token, so a request without a token carries
      // just customer_id and token.
      if (token != null && !token.isEmpty())
        postDataParams.put("username", LocalStorageManager.getInstance().getUsername());

      OutputStream outputStream = connection.getOutputStream();
      BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

      // The whole body is written and the streams closed before getResponseCode, which completes
      // the request; no body can be written after that.
      bufferedWriter.write(StaticMethods.getPostDataString(postDataParams));
      bufferedWriter.flush();
      bufferedWriter.close();
      outputStream.close();

      connection.connect();

      int responseCode = connection.getResponseCode();
      // Created only after a response code is read, so an IOException earlier leaves baseResponse
      // null.
      baseResponse = new BaseResponse<>();
      // Any status other than 200 skips parsing and leaves this response without code, message or
      // data.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        String result = "";
        // readLine drops line breaks, so a multi-line body is joined without separators; this does
        // not affect JSON parsing, because newlines there are only whitespace.
        while ((line = bufferedReader.readLine()) != null) {
          result += line;
        }
        bufferedReader.close();
        connection.disconnect();
        try {
          JSONObject jsonObject = new JSONObject(result);
          // getString throws when the key is missing, which jumps to the catch below and leaves
          // baseResponse empty.
          response_code = jsonObject.getString("response_code");

          message = jsonObject.getString("message");
          baseResponse.setResponseCode(response_code);
          baseResponse.setMessage(message);
          // The code and message are copied into baseResponse before the "data" object is read, so
          // a reply without "data" still reaches the listener with its code and message.
          JSONObject data = jsonObject.getJSONObject("data");

          // Each list collects, in reply order, one entry per subscription whose matching Show
          // flag is true; only the first entry of each list is used later.
          ArrayList<String> renewIds = new ArrayList<>();
          ArrayList<String> topUpIds = new ArrayList<>();
          ArrayList<String> upgradeIds = new ArrayList<>();
          ArrayList<String> boxOfficeIds = new ArrayList<>();
          ArrayList<String> promotionIds = new ArrayList<>();
          ArrayList<String> addonIds = new ArrayList<>();

          // Items are built only when isSuccess reports true; otherwise the listener gets the code
          // and message with no data.
          if(baseResponse.isSuccess()) {
            ArrayList<UserSubscriptionsItem> userSubscriptionsItems = new ArrayList<>();

            // A missing subscriptions array throws here, which skips both saving and clearing the
            // local smart card ids and leaves data unset.
            JSONArray array = data.getJSONArray("subscriptions");

            for (int i = 0; i < array.length(); i++) {
              JSONObject item = array.getJSONObject(i);
              String CustomerId = null;
              String SmartCardId = null;
              String SmartCardNumber = null;
              String ReceiverNumber = null;
              String ReceiverType = null;
              String PackageName = null;
              String ContractStartDate = null;
              String ContractEndDate = null;
              String PaymentMethodName = null;
              String PaymentPlan = null;
              String NextPaymentDue = null;
              String ActualBalance = null;
              String CurrentBalance = null;
              String PromoBalance = null;
              String PaymentDue = null;
              // The other strings default to null, but this one defaults to the four-letter text
              // "null" when the key is missing.
              String ConnectPassCode = "null";

              ArrayList<String> AddOnNames = new ArrayList<>();

              boolean ShowPromo = false;
              boolean ShowAddons = false;
              boolean ShowBoxOffice = false;
              boolean ShowTopUp = false;
              boolean ShowUpgrade = false;
              boolean ShowRenew = false;
              boolean ShowActivateSignal = false;
              boolean ShowInstallment = false;
              boolean AutoRenewal = false;

              // Each field is read in its own try, so a missing or wrongly typed key leaves only
              // that field at its default (null, false, or the text above) while the rest of the
              // entry is still read.
              try {
                CustomerId = item.getString("CustomerId");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }
              try {
                SmartCardId = item.getString("SmartCardId");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }
              try {
                SmartCardNumber = item.getString("SmartCardNumber");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ReceiverNumber = item.getString("ReceiverNumber");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ReceiverType = item.getString("ReceiverType");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                PackageName = item.getString("PackageName");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ContractStartDate = item.getString("ContractStartDate");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ContractEndDate = item.getString("ContractEndDate");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                PaymentMethodName = item.getString("PaymentMethodName");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                PaymentPlan = item.getString("PaymentPlan");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                NextPaymentDue = item.getString("NextPaymentDue");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ActualBalance = item.getString("ActualBalance");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                CurrentBalance = item.getString("CurrentBalance");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                PromoBalance = item.getString("PromoBalance");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                PaymentDue = item.getString("PaymentDue");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ConnectPassCode = item.getString("ConnectPassCode");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                // A missing AddOnNames array leaves an empty list; an element that cannot be read
                // as a string is skipped and the rest are kept.
                JSONArray AddOnNamesArray = item.getJSONArray("AddOnNames");
                for (int j = 0; j < AddOnNamesArray.length(); j++) {
                  try {
                    AddOnNames.add(AddOnNamesArray.getString(j));
                  } catch (JSONException ex) {
                    ex.printStackTrace();
                  }
                }
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowPromo = item.getBoolean("ShowPromo");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowAddons = item.getBoolean("ShowAddons");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowBoxOffice = item.getBoolean("ShowBoxOffice");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowTopUp = item.getBoolean("ShowTopUp");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowUpgrade = item.getBoolean("ShowUpgrade");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowRenew = item.getBoolean("ShowRenew");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowActivateSignal = item.getBoolean("ShowActivateSignal");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                ShowInstallment = item.getBoolean("ShowInstallment");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              try {
                AutoRenewal = item.getBoolean("AutoRenewal");
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              UserSubscriptionsItem userSubscriptionsItem = new UserSubscriptionsItem();
              userSubscriptionsItem.setCustomerId(CustomerId);
              userSubscriptionsItem.setSmartCardId(SmartCardId);
              userSubscriptionsItem.setSmartCardNumber(SmartCardNumber);
              userSubscriptionsItem.setReceiverNumber(ReceiverNumber);
              userSubscriptionsItem.setReceiverType(ReceiverType);
              userSubscriptionsItem.setPackageName(PackageName);
              userSubscriptionsItem.setContractStartDate(ContractStartDate);
              userSubscriptionsItem.setContractEndDate(ContractEndDate);
              userSubscriptionsItem.setPaymentMethodName(PaymentMethodName);
              userSubscriptionsItem.setPaymentPlan(PaymentPlan);
              userSubscriptionsItem.setNextPaymentDue(NextPaymentDue);
              userSubscriptionsItem.setActualBalance(ActualBalance);
              userSubscriptionsItem.setCurrentBalance(CurrentBalance);
              userSubscriptionsItem.setPromoBalance(PromoBalance);
              userSubscriptionsItem.setPaymentDue(PaymentDue);

              userSubscriptionsItem.setShowPromo(ShowPromo);
              // Each flag is stored on the item; when the flag is true, the card id is also queued
              // in the matching action list.
              if (ShowPromo) {
                promotionIds.add(SmartCardId);
              }

              userSubscriptionsItem.setShowAddons(ShowAddons);
              if (ShowAddons) {
                addonIds.add(SmartCardId);
              }

              userSubscriptionsItem.setShowBoxOffice(ShowBoxOffice);
              if (ShowBoxOffice) {
                boxOfficeIds.add(SmartCardId);
              }

              userSubscriptionsItem.setShowTopUp(ShowTopUp);
              if (ShowTopUp) {
                // The key is the id, a dash, then the number: id A1 and number 77 give "A1-77". A
                // null part is joined as the text "null".
                String key = SmartCardId + "-" + SmartCardNumber;
                topUpIds.add(key);
              }

              userSubscriptionsItem.setShowUpgrade(ShowUpgrade);
              if (ShowUpgrade) {
                // Same scheme with the package name, so id A1 and package Gold give "A1-Gold".
                String key = SmartCardId + "-" + PackageName;
                upgradeIds.add(key);
              }

              userSubscriptionsItem.setShowRenew(ShowRenew);
              if (ShowRenew) {
                renewIds.add(SmartCardId);
              }

              userSubscriptionsItem.setShowActivateSignal(ShowActivateSignal);

              userSubscriptionsItem.setShowInstallment(ShowInstallment);

              userSubscriptionsItem.setAutoRenewal(AutoRenewal);

              userSubscriptionsItem.setConnectPassCode(ConnectPassCode);

              userSubscriptionsItem.setAddOnNames(AddOnNames);

              userSubscriptionsItems.add(userSubscriptionsItem);
            }

            // Saving needs at least one entry; an array that parses but is empty clears the stored
            // smart card ids instead.
            if (array.length() > 0) {
              try {
                LocalSmartCardIds localSmartCardIds = new LocalSmartCardIds();
                // getFirstValueOfList gives "" when no entry had the flag, so these four ids are
                // set to the empty text rather than left unset.
                localSmartCardIds.setRenewSmartCardId(getFirstValueOfList(renewIds));
                localSmartCardIds.setBoxOfficeSmartCardId(getFirstValueOfList(boxOfficeIds));
                localSmartCardIds.setAddonSmartCardId(getFirstValueOfList(addonIds));
                localSmartCardIds.setPromotionsSmartCardId(getFirstValueOfList(promotionIds));

                try {
                  // With an empty topUpIds list this is "", whose split yields one element, so
                  // reading index 1 throws and the catch leaves both top-up values unset. The
                  // split has no limit: "A1-77" gives A1 and 77, and an id containing a dash, as
                  // in "A-1-77", gives A and 1.
                  String topUpIdsFirstValue = getFirstValueOfList(topUpIds);
                  String[] splited_topUpIdsFirstValue = topUpIdsFirstValue.split("-");

                  String topUpSmartCardId = splited_topUpIdsFirstValue[0];
                  String topUpSmartCardNumber = splited_topUpIdsFirstValue[1];

                  localSmartCardIds.setTopUpSmartCardId(topUpSmartCardId);
                  localSmartCardIds.setTopUpSmartCardNumber(topUpSmartCardNumber);
                } catch (Exception ex) {
                  ex.printStackTrace();
                }

                // Split at the first "-" only, so a package name containing "-" is kept whole.
                try {
                  String upgradeIdsFirstValue = getFirstValueOfList(upgradeIds);
                  // "A1-Gold-Max" gives A1 and Gold-Max. An empty list fails at index 1, as in the
                  // top-up case, and leaves both upgrade values unset.
                  String[] splited_upgradeIdsFirstValue = upgradeIdsFirstValue.split("-", 2);

                  String upgradeSmartCardId = splited_upgradeIdsFirstValue[0];
                  String upgradePackageName = splited_upgradeIdsFirstValue[1];

                  localSmartCardIds.setUpgradeSmartCardId(upgradeSmartCardId);
                  localSmartCardIds.setUpgradePackageName(upgradePackageName);
                } catch (Exception ex) {
                  ex.printStackTrace();
                }

                //set local smart card ids to the local storage
                LocalStorageManager.getInstance().saveLocalSmartCardIds(localSmartCardIds);
              } catch (Exception ex) {
                // Reached only if building or saving the ids throws; the items list is still
                // attached to baseResponse afterwards.
                ex.printStackTrace();
              }
            } else {
              //clear local smart card ids from local storage
              LocalStorageManager.getInstance().clearLocalSmartCardIds();
            }

            // Set last, so a JSONException anywhere above leaves data unset even when the code and
            // message were read.
            baseResponse.setData(userSubscriptionsItems);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (IOException e) {
      // Network and stream failures end here; the method still returns normally, with baseResponse
      // null or only partly filled.
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the first element, or "" for a null or empty list; the callers above either store this
   * directly or split it.
   */
  private String getFirstValueOfList(ArrayList<String> list) {
    if (list != null && !list.isEmpty()) {
      return list.get(0);
    } else {
      return "";
    }
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // The listener is called even when baseResponse is null or has no data, so it has to handle
    // both.
    if (getOnResponseListener() != null) {
      getOnResponseListener().onResponse(baseResponse);
    }
    try {
      if (response_code.equals("1")) {

      }
    } catch (Exception ex) {
    }
  }

  public ResponseListener<ArrayList<UserSubscriptionsItem>> getOnResponseListener() {
    return onResponseListener;
  }

  /**
   * Must be called after construction, because the constructor already starts the task; a listener
   * set after onPostExecute has run is never called.
   */
  public void setOnResponseListener(ResponseListener<ArrayList<UserSubscriptionsItem>> onResponseListener) {
    this.onResponseListener = onResponseListener;
  }
}
