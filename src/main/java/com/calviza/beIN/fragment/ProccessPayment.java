/*
 * Loads utils.payment_url in an embedded WebView with JavaScript enabled and keeps every followed
 * link inside that view. When a followed URL contains "Status=True", it shows a success dialog
 * whose OK button replaces main_fragment with orderConfirmation. The static is_success flag is
 * shared with MyJavaScriptInterface, which sets it to 1. While this fragment is open, back_place
 * is "paymentSolution" and the bottom tab bar is hidden.
 */
package com.calviza.beIN.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calviza.Utils.utils;
import com.calviza.beIN.R;
import com.calviza.beIN.activity.ResideMenuMainActivity;

public class ProccessPayment extends Fragment{
	public static int is_success = 0;

	ProgressBar load;
	WebView browser;
	@SuppressLint("JavascriptInterface")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.web_browser_fragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		utils.back_place = "paymentSolution";
		ResideMenuMainActivity.imgback.setVisibility(View.VISIBLE);
		bottom_navigation.linallTab.setVisibility(View.GONE);
		bottom_navigation.linallTab.setVisibility(View.GONE);
	     // getView() is non-null here because onCreateView has already returned the inflated
	     // layout.
	     browser =(WebView) getView().findViewById(R.id.webView);
	     load =(ProgressBar) getView().findViewById(R.id.progressBar);
	     
		WebSettings webSettings = browser.getSettings();
		webSettings.setBuiltInZoomControls(true);
		browser.getSettings().setJavaScriptEnabled(true);
		
		// Page scripts can reach this object by the name "HTMLOUT".
		browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		
		  browser.setWebViewClient(new WebViewClient() 
		   {	
			
			  public boolean shouldOverrideUrlLoading(WebView view, String url) 
			   {
				 // Loading the URL here and returning true keeps navigation in this WebView
				 // instead of handing it to another app.
				 view.loadUrl(url);
				 Log.d("url",url);
				 // This is a plain substring test, so "Status=True" anywhere in the URL counts as
				 // success.
				 if (url.contains("Status=True")){
					 is_success = 0 ;
					 final Dialog dialog = new Dialog(getActivity());
					 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					 dialog.setContentView(R.layout.customdialge);
					 
					 TextView msg = (TextView) dialog.findViewById(R.id.text) ;
						TextView title = (TextView) dialog.findViewById(R.id.textt) ;

					 msg.setText("Your transaction has been completed and a receipt of your purchase has been mailed to you. you may log into your account to view details of this transaction.");
					   title.setText(getString(R.string.success));
					 
					 
					 Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
					 // if button is clicked, close the custom dialog
					 dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// An exception here is ignored, so the fragment replacement below
								// still runs.
								try {
									ResideMenuMainActivity.resideMenu.clearIgnoredViewList();
								} catch (Exception e) {
								}
								 getActivity().getSupportFragmentManager().beginTransaction()
								   .replace(R.id.main_fragment, new orderConfirmation(), "fragment")
								   .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();


							}
						});

					 dialog.show();
				 }
				 return true;
			    }
			  
                       public void onPageFinished(WebView view, String url)
                       {
                    	   // The bar is hidden after the first page finishes and is never shown
                    	   // again for later pages.
                    	   load.setVisibility(View.GONE);
                                   
                       }
		   }); 
		  

		  browser.loadUrl(utils.payment_url);
	}
}
