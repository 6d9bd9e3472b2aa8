/*
 * Loads the subscription packages for the current country from a server, shows them in a grid and
 * stores the user's choice in static fields of utils before moving to the next screen. onCreate
 * builds the views and an adapter over still-empty lists, then starts Get_Packages. Its background
 * step posts the access key and country id, reads the reply with streamToString and hands it to
 * parseResult, which fills the parallel lists. onPostExecute then rebuilds the adapter over those
 * lists and fills the offer banner. Grid taps set the selection, add-on and offer fields in utils,
 * which the offer banner and the Next button read afterwards.
 */
package com.calviza.beIN.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;
import com.calviza.beIN.activity.Application;
import com.calviza.beIN.adapter.SubscriptionPackageListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Packages extends Activity {

    private GridView mGridView;
    private ProgressBar mProgressBar;
    private static final String TAG = Packages.class.getSimpleName();

    /**
     * name_array through duration_array (except offer_array) are parallel lists: index i in name,
     * price, description, id, promo, is_add_on, add_on_packages and duration describes one grid
     * entry, and parseResult appends to all eight in the same step.
     */
    ArrayList<String> name_array = new ArrayList<>();
    ArrayList<String> price_array = new ArrayList<>();
    ArrayList<String> offer_array = new ArrayList<>();
    ArrayList<String> description_array = new ArrayList<>();
    /**
     * offers_array gets the trimmed base name of each parsed row whose Discount25Percent is
     * "true", and offers_price_array gets that row's monthly price; such rows never reach the grid
     * lists.
     */
    ArrayList<String> offers_array = new ArrayList<>();
    ArrayList<String> offers_price_array = new ArrayList<>();
    ArrayList<String> id_array = new ArrayList<>();
    ArrayList<Integer> promo_array = new ArrayList<>();
    ArrayList<String> is_add_on_array = new ArrayList<>();
    /**
     * add_on_packages_array keeps the raw comma-separated AddonToProducts text per grid package,
     * while addons_ids further down holds those ids already split out of add-on rows.
     */
    ArrayList<String> add_on_packages_array = new ArrayList<>();
    ArrayList<String> duration_array = new ArrayList<>();
    ArrayList<String> addons_name = new ArrayList<>();
    SubscriptionPackageListAdapter adapter;
    /**
     * packageHaveOffers becomes "true" once parseResult meets an offer row; full_Price is
     * rewritten for every parsed row, so it ends as the raw, not monthly, Price of the last row in
     * the reply.
     */
    String packageHaveOffers, full_Price;
    ImageView imgback;
    RelativeLayout offersLayout;
    /**
     * offerTitle holds the words left over from the last offer row's name once the base package
     * names are removed; it prefixes the banner text.
     */
    String offerTitle = "";
    /**
     * isOffer counts how many offers_array entries match the selected package name; the grid tap
     * resets it to 0 before counting.
     */
    int isOffer = 0;
    List<String> addOn_idsList;
    ArrayList<String> addons_ids = new ArrayList<>();
    /**
     * Key of the localized message in the server reply, chosen in onCreate and read by
     * parseResult.
     */
    String local_message = "";
    TextView txtOffer;
    Button btnNext;
    /**
     * Both are set by parseResult on the background thread and read by onPostExecute on the UI
     * thread.
     */
    String message, response_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_subscription);
        mGridView = (GridView) findViewById(R.id.gridView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgback = (ImageView) findViewById(R.id.imageView51);
        txtOffer = (TextView) findViewById(R.id.imageView14);
        offersLayout = (RelativeLayout) findViewById(R.id.offerlay);
        offersLayout.setVisibility(View.GONE);
        btnNext = (Button) findViewById(R.id.button8);

        //region Applaying Localization
        if (String.valueOf(getResources().getConfiguration().locale).contains("en")) {
            local_message = "message";
        } else {
            local_message = "ar_message";
        }


        // The grid gets an adapter before any data arrives; onPostExecute later replaces it with
        // one built over the filled lists.
        adapter = new SubscriptionPackageListAdapter(this, name_array, price_array,
                offer_array, description_array, id_array, promo_array, is_add_on_array,
                add_on_packages_array, duration_array);
        mGridView.setAdapter(adapter);

        // The no-connection dialog only informs the user; the request below is still started
        // whether or not the device is online.
        if (!utils.isConnectionAvailable(Packages.this)) {
            final Dialog dialog = new Dialog(Packages.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customdialge);
            TextView text = (TextView) dialog.findViewById(R.id.text);
            TextView title = (TextView) dialog.findViewById(R.id.textt);
            text.setText(getString(R.string.turn_on_mobile));
            title.setText(getString(R.string.mobile_data_off));
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

        //region Api Handling
        new Get_Packages().execute();
        // The spinner is hidden only in the response_code "1" branch of onPostExecute.
        mProgressBar.setVisibility(View.VISIBLE);
        //endregion

        //region Imageview Back press
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // utils fields are static and keep their values after this activity ends, so the
                // selection is cleared to make a later visit start with nothing chosen.
                utils.selected_package_name = "";
                Packages.this.finish();
            }
        });
        //endregion

        //region Click listener for offers
        offersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the banner only acts when the current selection is one of the offer
                // packages; it then flips utils.is_have_offer between "true" and "" and swaps the
                // banner's colours to match.
                for (int i = 0; i < offers_array.size(); i++) {
                    if (utils.selected_package_name.trim().equals(offers_array.get(i).trim())) {
                        isOffer++;
                    }
                }

                if (isOffer > 0) {

                    if (utils.is_have_offer.equals("true")) {
                        utils.is_have_offer = "";
                        offersLayout.setBackgroundColor(getResources()
                                .getColor(R.color.white));
                        txtOffer.setTextColor(getResources().getColor(R.color.main_font));

                    } else {
                        utils.is_have_offer = "true";
                        offersLayout.setBackgroundColor(getResources()
                                .getColor(R.color.blue));
                        txtOffer.setTextColor(getResources().getColor(R.color.white));
                    }

                }

            }
        });
        //endregion

        //region Click listener for Grid View Items
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resetting here makes the count below reflect only the package tapped now.
                isOffer = 0;

                // Name, price and id are read back from the text of the tapped cell's views, so
                // they hold whatever the adapter displayed in that cell.
                utils.selected_package_name = ((TextView) view
                        .findViewById(R.id.imageView14)).getText().toString();
                utils.selected_package_price = ((TextView) view
                        .findViewById(R.id.textView19)).getText().toString();
                utils.general_selected_package_id = ((TextView) view
                        .findViewById(R.id.textView1)).getText().toString();

                Application.getInstance().trackEvent(utils.selected_package_name+"Packages Outer Page (Subscribe).", "Package Selected", "Tracking");

                // A package id that some add-on row listed in AddonToProducts marks the package as
                // having an add-on and copies full_Price; otherwise all add-on fields in utils are
                // cleared, so a previous selection's add-on does not carry over.
                if (addons_ids.contains(utils.general_selected_package_id)) {
                    utils.selected_package_have_addon = "1";
                    utils.add_ons_price = full_Price;
                } else {
                    utils.selected_package_have_addon = "0";
                    utils.add_ons_price = "0";
                    utils.selected_add_ons_price = "0";
                    utils.selected_add_on_id = "";
                }

                // If the tapped name matches an offer package after trimming both sides, the offer
                // is switched on and the banner highlighted; otherwise the offer flag is cleared
                // and the banner shown unhighlighted.
                for (int i = 0; i < offers_array.size(); i++) {
                    if (utils.selected_package_name.trim().equals(offers_array.get(i).trim())) {
                        isOffer++;
                    }
                }

                if (isOffer > 0) {

                    utils.is_have_offer = "true";
                    offersLayout.setBackgroundColor(getResources()
                            .getColor(R.color.blue));
                    txtOffer.setTextColor(getResources().getColor(R.color.white));

                } else {
                    utils.is_have_offer = "";
                    offersLayout.setBackgroundColor(getResources()
                            .getColor(R.color.white));
                    txtOffer.setTextColor(getResources().getColor(R.color.main_font));
                }

            }
        });
        //endregion

        //region Next Button Click Handling
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name means no grid cell has been tapped since the last clear, so the
                // user is asked to pick a package; only the dialog's body text is set.
                if (utils.selected_package_name.equals("")) {
                    final Dialog dialog = new Dialog(Packages.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialge);
                    TextView text = (TextView) dialog.findViewById(R.id.text);
                    TextView title = (TextView) dialog.findViewById(R.id.textt);
                    text.setText(getString(R.string.select_package_before));
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    //if selected package has add-ons
                    if (utils.selected_package_have_addon.equals("1")) {
                        // The flag is "1" only when the last grid tap found the package id in
                        // addons_ids; add-on packages go to addOns, the rest straight to
                        // addReciver.
                        Intent recivers = new Intent(Packages.this, addOns.class);
                        startActivity(recivers);
                    } else {
                        Intent recivers = new Intent(Packages.this, addReciver.class);
                        startActivity(recivers);
                    }
                }
            }
        });
        //endregion

    }

    //region Api Calling
    private class Get_Packages extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread: posts access_key and country_id as a URL-encoded form to
         * utils.domain + "GetActivePackages", reads the whole body and parses it into the
         * activity's fields and lists. Any exception is only logged, leaving response_code as it
         * was.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Integer result = 0;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(utils.domain + "GetActivePackages");

                List<NameValuePair> nameValuePairs;
                // Capacity 2 matches the two form fields added below.
                nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("access_key", utils.access_key));
                nameValuePairs.add(new BasicNameValuePair("country_id", utils.Country_Id));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response_ = httpclient.execute(httpPost);
                String response = streamToString(response_.getEntity().getContent());

                parseResult(response);
                Log.d("response", response);
            } catch (Exception e) {
                // Log exception
                Log.d(TAG, e.getLocalizedMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread after the request. Code "1" shows the packages and the offer
         * banner; any other code shows the server's localized message, and its OK button also
         * closes this screen. Any exception thrown here is caught and ignored.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (response_code.equals("1")) {

                    // A fresh adapter is built over the same list objects, which parseResult has
                    // now filled.
                    adapter = new SubscriptionPackageListAdapter(Packages.this, name_array, price_array,
                            offer_array, description_array, id_array, promo_array, is_add_on_array,
                            add_on_packages_array, duration_array);
                    mGridView.setAdapter(adapter);
                    mProgressBar.setVisibility(View.GONE);

                    //region Populating Package Offers
                    if (packageHaveOffers.equals("")) {
                        offersLayout.setVisibility(View.GONE);
                    } else {
                        offersLayout.setVisibility(View.VISIBLE);
                        // The list's text form, such as "[Top Sports, Complete]", loses its
                        // brackets and each comma becomes " or", giving "Top Sports or Complete".
                        String packagesHaveOffer = ("" + offers_array).replace("[", "")
                                .replace("]", "").replace(",", " or");
                        txtOffer.setText(offerTitle + "\nSubscribe to " +
                                packagesHaveOffer + " package and get 25% discount.\nAvailable for 2 years subscription paid in advance.");
                        Log.d("title", "" + offers_array);
                    }
                    //endregion
                } else {
                    final Dialog dialog = new Dialog(Packages.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialge);
                    TextView text = (TextView) dialog.findViewById(R.id.text);
                    TextView title = (TextView) dialog.findViewById(R.id.textt);
                    text.setText((message));
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Packages.this.finish();
                        }
                    });

                    dialog.show();
                }
            } catch (Exception e) {

            }


        }

    }
    //endregion

    //region Reading Stream Data

    String streamToString(InputStream stream) throws IOException {
        // Reads the body line by line and joins the lines with no separator, so line breaks are
        // dropped: lines "{"a":" and "1}" give "{"a":1}". The stream is closed after the last line
        // is read.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }
    //endregion

    //region Parsing Response
    private void parseResult(String result) {
        try {
            // The reply carries response_code and the localized message at the top level and the
            // packages under data.GetActivePackagesResult.ListPackages.ActivePackage. The
            // optJSONObject calls return null for a missing level, and the next call on it then
            // throws NullPointerException, which escapes this catch to doInBackground's.
            JSONObject response = new JSONObject(result);
            JSONObject data = response.optJSONObject("data");
            // Code and message are read before the nested objects, so a reply without package data
            // still supplies them to onPostExecute; a missing key throws JSONException and stops
            // parsing here.
            response_code = response.getString("response_code");
            message = response.getString(local_message);
            JSONObject GetActivePackagesResult = data.optJSONObject("GetActivePackagesResult");
            JSONObject list_packages = GetActivePackagesResult.optJSONObject("ListPackages");
            JSONArray ActivePackage = list_packages.optJSONArray("ActivePackage");
            // The whole package array is also kept in utils as JSON text.
            utils.all_packages = ActivePackage + "";
            for (int i = 0; i < ActivePackage.length(); i++) {

                JSONObject post = ActivePackage.optJSONObject(i);

                String description;
                String Name = post.optString("Name");
                String Price = post.optString("Price");

                full_Price = post.optString("Price");
                String id = post.optString("ID");
                String Duration = post.optString("Duration");
                String IsInstallment = post.optString("IsInstallment");
                String Discount25Percent = post.optString("Discount25Percent");
                int PromoMonths = post.optInt("PromoMonths");
                String AddonToProducts = post.optString("AddonToProducts");

                String IsAddOn = post.optString("IsAddOn");

                // Strips plan wording so that variants of one package collapse to a base name.
                // Order matters: "Add-On" goes before "Add", and "24" before "4". Example:
                // "Complete 24 Months Offer" loses "Months", then "Offer", then "24", leaving
                // "Complete" once trimmed.
                Name = Name.replace("Add-On", "")
                        .replace("Add", "")
                        .replace("Installment", "")
                        .replace("2 Parts", "")
                        .replace("2 part", "")
                        .replace("4 Parts", "")
                        .replace("4 part", "")
                        .replace("Monthly", "")
                        .replace("monthly", "")
                        .replace("with Free DVR and HD Boxes", "")
                        .replace("with Free DVR Box", "")
                        .replace("Free", "")
                        .replace("with", "")
                        .replace("Months", "")
                        .replace("Offer", "")
                        .replace("24", "")
                        .replace("with", "")
                        .replace("25", "")
                        .replace("percent", "")
                        .replace("discount", "")
                        .replace("Discount", "")
                        .replace("4", "")
                        .replace("beIN HD Box", "");

                //region Setting up package description according to localization
                if (Name.trim().equals("Access")) {
                    // Descriptions come from string resources, so they follow the device language.
                    // Only exact base names get their own text, every name containing "CAN" shares
                    // one, and any other name gets an empty description.
                    description = getString(R.string.access_description);
                } else if (Name.trim().equals("Top Entertainment")) {
                    description = getString(R.string.top_entertaimnet_description);
                } else if (Name.trim().equals("Top Sports")) {
                    description = getString(R.string.top_sports_description);
                } else if (Name.trim().equals("Complete")) {
                    description = getString(R.string.complete_description);
                } else if (Name.trim().equals("Elite")) {
                    description = getString(R.string.elite_description);
                } else if (Name.trim().equals("Eliteduo")) {
                    description = getString(R.string.eliteduo_description);
                } else if (Name.trim().contains("CAN")) {
                    description = getString(R.string.can_descrip);
                } else {
                    description = "";
                }
                //endregion
                try {
                    //region Calculating Monthly Price
                    if (Duration.equals("12")) {
                        // Turns the plan total into a monthly figure by dividing by Duration for
                        // 12, 6, 3 or 1, and by 12 for any other duration. "%.0f" rounds to a
                        // whole number: 1000 over 12 months is 83.33, shown as "83". A Price that
                        // is not a number throws, is caught below and stays as the raw text.
                        double price = Double.parseDouble(Price) / 12;
                        Price = String.format("%.0f", price);


                    } else if (Duration.equals("6")) {

                        double price = Double.parseDouble(Price) / 6;
                        Price = String.format("%.0f", price);

                    } else if (Duration.equals("3")) {

                        double price = Double.parseDouble(Price) / 3;
                        Price = String.format("%.0f", price);

                    } else if (Duration.equals("1")) {

                        double price = Double.parseDouble(Price) / 1;
                        Price = String.format("%.0f", price);

                    } else {
                        double price = Double.parseDouble(Price) / 12;
                        Price = String.format("%.0f", price);
                    }
                    //endregion
                } catch (Exception e) {

                }

                // Only name_array is checked, so the first grid row with a given base name wins.
                // Offer and add-on rows are never added to name_array, so they are not removed as
                // duplicates.
                if (!name_array.contains(Name.trim())) {

                    if (Discount25Percent.equals("true")) {
                        packageHaveOffers = "true";

                        // offerTitle is whatever remains of the name after the base package names
                        // are removed; packageOffer is the name with that remainder removed. For
                        // "Top Sports HD", offerTitle is "HD" and "Top Sports" goes to
                        // offers_array.
                        offerTitle = Name.replace("Access", "")
                                .replace("Top Entertainment", "")
                                .replace("Top Sports", "")
                                .replace("Complete", "")
                                .replace("Elite", "")
                                .replace("Eliteduo", "");
                        offerTitle = offerTitle.trim();
                        String packageOffer = Name.replace(offerTitle, "").trim();
                        offers_array.add(packageOffer);
                        offers_price_array.add(Price);

                    } else {
                        if (IsAddOn.equals("true")) {
                            // AddonToProducts is split on commas with no trimming: "12,15" adds
                            // "12" and "15" to addons_ids. utils keeps the price and name of the
                            // last add-on row parsed.
                            addOn_idsList = Arrays.asList(AddonToProducts.split(","));
                            addons_ids.addAll(addOn_idsList);
                            addons_name.add(Name);
                            utils.add_ons_price = full_Price;
                            utils.add_ons_name = Name;

                        } else {
                            // A regular package appends one entry to each of the eight parallel
                            // lists, keeping their indexes aligned for the adapter.
                            name_array.add(Name.trim());
                            price_array.add(Price);
                            description_array.add(description);
                            id_array.add(id);
                            promo_array.add(PromoMonths);
                            is_add_on_array.add(IsAddOn);
                            add_on_packages_array.add(AddonToProducts);
                            duration_array.add(Duration);
                        }
                    }
                }
            }


            Log.d("allGridData", name_array.size() + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Handling back press
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the selection the same way the back icon does.
        utils.selected_package_name = "";
        finish();
    }
    //endregion

    //region Applying fonts
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    //endregion
}
