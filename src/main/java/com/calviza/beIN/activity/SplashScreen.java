/*
 * Shows the launch screen for a fixed delay while two background POST requests run. One stores the
 * raw contact-center response in preferences. The other loads the active-country list and, on
 * success, copies into utils fields the entry that matches the SIM country and allows sales. When
 * the delay ends, a runnable opens Login if the stored token is empty and ResideMenuMainActivity
 * otherwise. The delay does not wait for either request, so the country fields may still be unset
 * when the next screen appears.
 */
package com.calviza.beIN.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;
import com.crashlytics.android.Crashlytics;

import hm.mod.update.up;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreen extends Activity {
	/**
	 * Delay in milliseconds, 4 seconds, before leaving the splash screen.
	 */
	private static int SPLASH_TIME_OUT = 4000;

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			up.process(this);

			super.onCreate(savedInstanceState);

			Fabric.with(this, new Crashlytics());
			 
			  setContentView(R.layout.splashscreen);

		// Created before GetActiveCountries starts, because its background step appends to this
		// list and its onPostExecute reads it.
		CountriesList = new ArrayList<HashMap<String, String>>();

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Upper-cased so it can be compared with the server's ISOCode values; for example, a SIM
		// country "ae" becomes "AE".
		CountryID   = telephonyManager.getSimCountryIso().toUpperCase();

		Log.d("CountryID",CountryID);

		// AsyncTask.execute on current platforms queues tasks one after another, so the contact
		// request starts only after the country request finishes.
		new GetActiveCountries().execute();
		new get_contact_us().execute();

			SharedPreferences prefs = getApplicationContext().getSharedPreferences("mybeINPrefs", 0);
	    // Same preference file and key that logout in ResideMenuMainActivity empties. The empty
	    // default means a first launch also counts as signed out.
	    token = prefs.getString("token", "");
	    context = getApplicationContext();
	     new Handler().postDelayed(new Runnable() {
	   	  
	            // Using handler with postDelayed called runnable run method
	 
	            @Override
	            public void run() {
	            	
	            	// Both paths finish the splash screen so back does not return to it; only the
	            	// Login path sends ActiveAdv "true".
	            	if ( token.equals("")) {
						Intent i = new Intent(SplashScreen.this,
								Login.class);
						i.putExtra("ActiveAdv", "true");
						startActivity(i);
						finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}

	               else{
	            	   Intent i = new Intent(SplashScreen.this,
								ResideMenuMainActivity.class);
						startActivity(i);
						finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	               }
			
	              // close this activity
	            }
	        }, SPLASH_TIME_OUT);
	      
	    }

	@Override
	protected  void onResume() {
		super.onResume();
	}


	public static String CountryID;

	/**
	 * Fetches contact-center data and stores the raw response text, unparsed, under
	 * "contactCenter" in the "mybeINcontact" preferences.
	 */
	private class get_contact_us extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String result = "";

			
			HttpClient httpclient = new DefaultHttpClient();
			// The endpoint name is appended to utils.domain, and the access key is the only form
			// field.
			HttpPost httpPost = new HttpPost(utils.domain+"GetContactCenters");	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        
	         nameValuePairs.add(new BasicNameValuePair("access_key", utils.access_key));
			  
				// Any network or encoding failure is only logged. result then stays an empty
				// string, and that empty string is stored as the contact data.
				try {
			        
			     	 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Execute HTTP Post Request
					HttpResponse httpResponse = httpclient.execute(httpPost);
					result = utils.convertInputStreamToString(httpResponse.getEntity().getContent());
				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
	 
	        Log.d("Response: ", "> " + result);
	  
	        
	        SharedPreferences beINContact = getApplicationContext()
					.getSharedPreferences("mybeINcontact", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = beINContact.edit();

			editor.putString("contactCenter", result);

            // commit writes synchronously here on the background thread, keeping the disk write
            // off the UI thread.
            editor.commit();
            
	        if (result == null) {
			    Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
	 
	        return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);  
	}
}

	public ArrayList<HashMap<String, String>> CountriesList ;

	/**
	 * Loads the country list in the background and applies it to utils on the UI thread in
	 * onPostExecute.
	 */
	private class GetActiveCountries extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String result = "";

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(utils.domain+"GetActiveCountries");	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        
	         nameValuePairs.add(new BasicNameValuePair("access_key", utils.access_key));
			try {
			        
			     	 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Execute HTTP Post Request
					HttpResponse httpResponse = httpclient.execute(httpPost);
					
			         result = utils.convertInputStreamToString(httpResponse.getEntity().getContent());

				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
	 
	        Log.d("Response: ", "> " + result);
	 
	        if (result != null) {

				try {
					// Create JSONObject from JSON response
					JSONObject resu = new JSONObject(result);


					// response_code and message are kept in fields so onPostExecute can read them;
					// AsyncTask makes writes from doInBackground visible there.
					error = resu.getString("response_code");

					message = resu.getString("message");

					try{

						// Follows the path
						// data.GetActiveCountriesResult.ListCountry.ActiveCountry. If any level is
						// missing, this inner catch logs it and the list keeps whatever entries
						// were added before the failure, while error and message stay set.
						JSONObject data = resu.getJSONObject("data");

						JSONObject GetActiveCountriesResult = data
								.getJSONObject("GetActiveCountriesResult");

						JSONObject ListCountry = GetActiveCountriesResult.getJSONObject("ListCountry");

						JSONArray ActiveCountry = null;

						ActiveCountry = ListCountry.getJSONArray("ActiveCountry");

						for (int i = 0; i < ActiveCountry.length(); i++) {

							JSONObject post_ac = null;

							post_ac = ActiveCountry.optJSONObject(i);

							// Each entry becomes a map with the same five keys, all held as
							// strings, including IsSaleAllowed, which is later compared with
							// "true".
							String ID      = post_ac.getString("ID");
							String ISOCode = post_ac.getString("ISOCode");
							String IsSaleAllowed = post_ac.getString("IsSaleAllowed");
							String Name          = post_ac.getString("Name");
							String PhoneCode          = post_ac.getString("PhoneCode");


							// creating new HashMap
							HashMap<String, String> activeCountry = new HashMap<String, String>();

							activeCountry.put("ID", ID);
							activeCountry.put("ISOCode", ISOCode);
							activeCountry.put("IsSaleAllowed", IsSaleAllowed);
							activeCountry.put("Name", Name);
							activeCountry.put("PhoneCode",PhoneCode);

								CountriesList.add(activeCountry);

						}



					}catch (JSONException e ){


						e.printStackTrace();
						e.printStackTrace();
					}


				} catch (JSONException e) {
					// If the body is not a JSON object, error stays null. The NullPointerException
					// from error.equals in onPostExecute is then absorbed by its catch, so no
					// country is set and no dialog appears.
					e.printStackTrace();
					e.printStackTrace();
				}

			} else {
			    Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
	 
	        return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			try {


				// A response_code of "1" takes the success path; any other code shows the server
				// message in a dialog.
				if (error.equals("1")) {


					for (int i=0;i<CountriesList.size();i++){



						String Iso  =	    CountriesList.get(i).get("ISOCode");

						Log.d("CountryID",CountryID.trim());
						Log.d("iso",Iso.trim());

						// A country is chosen only when the trimmed ISO codes match and sales are
						// allowed. The loop does not stop at a match, so when several entries
						// match, the last one's values stay in utils; with no match, utils is left
						// unchanged.
						if (Iso.trim().equals(CountryID.trim()) && CountriesList.get(i).get("IsSaleAllowed").equals("true") ){

							utils.is_Allowed = "true";

							String Id      = CountriesList.get(i).get("ID");
							String ContactName          = CountriesList.get(i).get("Name");
							String phonecode   = CountriesList.get(i).get("PhoneCode");

							utils.Country_Id=Id;
							utils.Country_Code= phonecode;
							utils.Country_ISO=Iso;
							utils.Country_Name=ContactName;

						}

						}


				} else {
					// The dialog only displays message and closes on its button; navigation still
					// happens on the splash timer.
					final Dialog dialog = new Dialog(SplashScreen.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.customdialge);

					TextView text = (TextView) dialog.findViewById(R.id.text);
					TextView view = (TextView) dialog.findViewById(R.id.textt);

					text.setText(message);

					Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
					// if button is clicked, close the custom dialog
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});


					dialog.show();
				}
			} catch (Exception e) {
			}



	}
	
	}
	/**
	 * Written by GetActiveCountries.doInBackground and read in its onPostExecute; both stay null
	 * until a JSON body is parsed.
	 */
	String error;
	String message;
	/**
	 * Read once in onCreate and checked by the delayed runnable.
	 */
	String token;
	Context context;
	   @Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so views here use Calligraphy's default font.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
}
