/*
 * Shows the app's bundled web pages in a WebView with JavaScript on and a WebAppInterface object
 * exposed to page scripts as "Android". Links are handled by scheme. tel links go through a
 * confirm dialog to the dialer, mailto and http(s) links go to other apps, and any other URL loads
 * in the WebView and is kept in currentUrl. The error dialog retries that kept URL. The options
 * menu opens the item list, and analytics tracking follows the activity's start and stop.
 */
package au.gov.belleren.consumer.myshoprights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class MyShopRightsMain extends Activity {
	WebView embedded_browser;
	Tracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The tracker context is set here, before getTracker and before onStart calls
		// activityStart.
		EasyTracker.getInstance().setContext(getApplicationContext());
		tracker = EasyTracker.getTracker();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		embedded_browser = (WebView) findViewById(R.id.webview);
		
		WebSettings browserSettings = embedded_browser.getSettings();
		browserSettings.setJavaScriptEnabled(true);

		embedded_browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		embedded_browser.setWebChromeClient(customChromeClient);
		embedded_browser.setWebViewClient(customViewClient);
		embedded_browser.addJavascriptInterface(new WebAppInterface(this),"Android");

		currentUrl = Globals.WEB_URL;
		
		loadCurrentUrl();
	}

	@Override
	public void onBackPressed(){
		Log.d("MSR", "Back button pressed.");
		// Back steps through WebView history first and leaves the activity only when there is no
		// page to go back to.
		if(embedded_browser.canGoBack()){
			embedded_browser.goBack();
		} else {
			super.onBackPressed();
		}
	}

	WebViewClient customViewClient = new WebViewClient(){
		@Override    
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Returning true stops the WebView from loading the URL itself; only the last branch
			// returns false.
			boolean capture = true;
			if(url.startsWith("tel:")){
				maybeMakeCall(url);
			} else if (url.startsWith("mailto:")) {
				Uri uri = Uri.parse(url);
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(emailIntent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				Uri u = Uri.parse(url);
				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(u);
				startActivity(webIntent);
			} else {
				capture = false;
				// Kept so a page that fails to load can be retried from displayErrorDialog.
				currentUrl = url;
			}
			return capture;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			displayErrorDialog(errorCode, description);
		}

	};

	String currentUrl;

	public void loadCurrentUrl() {
		if(BuildConfig.DEBUG) {
			// getUrl gives the page shown before this load, and null on the first call.
			Log.d("MSR","URL:"+embedded_browser.getUrl());
		}
		embedded_browser.loadUrl(currentUrl);
	}

	public void maybeMakeCall(String number) {
		// Drops the scheme for the message, so "tel:123" shows as "123"; ACTION_DIAL opens the
		// dialer with the number filled in and places no call itself.
		final String justTheNumber = number.replace("tel:", "");
		new AlertDialog.Builder(MyShopRightsMain.this).setMessage("Would you like to place a call to: "+justTheNumber+"?").setPositiveButton("Call", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				Uri u = Uri.parse("tel:"+justTheNumber);
				callIntent.setData(u);
				startActivity(callIntent);
			}
		}).setNegativeButton("No", null).show();
	}

	public void displayErrorDialog(int code, String description) {
		final String eString = code+": "+description; 
		new AlertDialog.Builder(MyShopRightsMain.this).setMessage("There was an error trying to display this page ("+eString+").  Try again?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Reloads currentUrl, the last URL that shouldOverrideUrlLoading let through or
				// the start page.
				embedded_browser.loadUrl(currentUrl);
			}
		}).setNegativeButton("No", null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication()); 
		inflater.inflate(R.menu.menu_tabs, menu); 
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		if (item.getItemId() == R.id.menu_item_main) {
			// Already here
		} else if (item.getItemId() == R.id.menu_item_my_items) {
			Intent myItemsIntent = new Intent(this, MyItemsActivity.class);
			startActivity(myItemsIntent);
		} else {
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal; 
	}

	WebChromeClient customChromeClient = new WebChromeClient() {  
		public void onProgressChanged(WebView view, int progress){  
			// WebView progress runs from 0 to 100 while Activity.setProgress takes 0 to 10000, so
			// 50 becomes 5000, which is halfway.
			setProgress(progress*100);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
