/*
 * Opens the shopping bag web page in a WebView, first adding one item to the server-side bag when
 * both a group id and a sku id were passed in. start() packs the two ids as intent extras, and
 * onCreate reads them back, sets up the header and the WebView, then either runs AddToBagTask or
 * loads the bag page directly. AddToBagTask posts a JSON body on a background thread, then on the
 * main thread stores the customer id from the reply and loads the bag page with it, falling back
 * to the stored id on any failure. The chrome client feeds page-load progress into the progress
 * bar, and Back walks the WebView history before leaving the screen.
 */
package com.bravafen.engagement.ui.displayrings.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.HeaderFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CartActivity extends BaseFragmentActivity {

    private static final boolean                DEBUG = true;
    private static final String                 TAG = CartActivity.class.getName();
    /**
     * Set once in onCreate from the tablet check and appended to every bag URL, as utm_campaign
     * and omcid.
     */
    public String omnitureCampaignCode;
    public String omnitureCampaignId;

    private ProgressBar progress;

    /**
     * Writes to the log only while DEBUG is true.
     */
    private static void logd(String msg) {
	if(DEBUG)
	    Log.d(TAG, msg);
    }

    //cart activity stuff
    private static final String 	  PRODUCT_GROUP_ID_EXTRA = "PRODUCT_GROUP_ID_EXTRA";
    private WebView  cartWebview;
    private String groupId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
	// The tracked path ends with getDeviceName(), so a phone reporting manufacturer "samsung" and
	// model "SM-G900F" is tracked as "...utm_medium=Samsung SM-G900F".
	super.trackingSendView("/shopping-bag/utm_source=ringfinderapp&utm_medium=" +getDeviceName());
	super.onCreate(savedInstanceState, R.layout.ring_detail_webview);

	//read groupId and skuId from the extras
	Bundle extras = getIntent().getExtras();
	// Extras are null when the activity is started without start(); both ids then stay null, and
	// the bag is shown without adding anything.
	if (extras != null) {
	    groupId = extras.getString(PRODUCT_GROUP_ID_EXTRA);
	    skuId = extras.getString(SKU_ID);
	}

	logd("groupId:" + groupId + " skuId:" + skuId);
				
	//header shows only the close button
	HeaderFragment fragHdr = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.hdrfrag);
	// The header keeps only the close control visible.
	fragHdr.setMenuVisible(false);
	fragHdr.setCloseVisible(true);
	fragHdr.setHorizontalLineVisible(false);

	cartWebview = (WebView)findViewById(R.id.ring_detail_webview);
	WebSettings webSettings = cartWebview.getSettings();
	webSettings.setJavaScriptEnabled(true);
	webSettings.setAppCacheEnabled(true);
	webSettings.setBuiltInZoomControls(false);
	// MyWebViewClient is a WebChromeClient; it is used here only to report load progress to the
	// progress bar.
	cartWebview.setWebChromeClient(new MyWebViewClient());
	
	progress=(ProgressBar)findViewById(R.id.progressBar);
	// A maximum of 100 matches the 0–100 range that onProgressChanged reports, so values are
	// passed through unscaled.
	progress.setMax(100);
	// Links followed inside the page are loaded in this same WebView.
	cartWebview.setWebViewClient(new WebViewClient() {
	    
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		cartWebview.loadUrl(url);
		return false;
	    }
	});
	if (AppUtils.isDeviceATablet()){
        	omnitureCampaignCode="ring_app_and_tablet";
        	omnitureCampaignId="RFAPPAT";
        }else{
        	omnitureCampaignCode="ring_app_and_mobile";
        	omnitureCampaignId="RFAPPAM";
        }
	

	// An item is added only when both ids are present; with either one missing, the current bag is
	// loaded as is.
	if (skuId != null && groupId != null) {
	    new AddToBagTask().execute();
	}else{
		cartWebview.loadUrl(getCtrl().getMobileurl() + "/Customer/ShoppingBag.aspx?wcid=" + EngagementApp.instance().getWebCustomerId() +"&utm_campaign="+omnitureCampaignCode+"&utm_medium=mobile_app&utm_source=ring_app&utm_content=ring_app&utm_term=&omcid="+omnitureCampaignId);
	}
    }
 
 
    private String skuId;
    private static final String SKU_ID = "SKU_ID";
    /**
     * Either id may be null, in which case onCreate skips the add-to-bag request.
     */
    public static void start(Context ctx, final String groupId, final String skuId) {
	Intent intent = new Intent(ctx, CartActivity.class);
	intent.putExtra(PRODUCT_GROUP_ID_EXTRA, groupId);
	intent.putExtra(SKU_ID, skuId);
	ctx.startActivity(intent);
    }
    /**
     * Takes no parameters; onCreate calls execute() with no arguments.
     */
    private class AddToBagTask extends AsyncTask<String, Void, String> {
	@Override
	protected void onPreExecute() {
	    CartActivity.this.progress.setProgress(0);
	}
	@Override
	protected String doInBackground(String... params) {
	    String result = null;
	    try {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(getCtrl().getMobileurl() + "/Customer/ShoppingBag.aspx/AddShoppingBagItem");
		httpPost.setHeader("Content-Type","application/json; charset=utf-8");
		// The stored customer id goes both into the mysid cookie and into the WebCustomerId body
		// field.
		httpPost.addHeader("Cookie", "hascookies1=1; mysid="+EngagementApp.instance().getWebCustomerId());

		// The generated key and its RSA-encrypted form are sent together in SecurityContext.
		String key = AppUtils.generateHash();
		String encryptedKey = AppUtils.RSAEncrypt(key);

		JSONObject json = new JSONObject();
		json.put("WebCustomerId", EngagementApp.instance().getWebCustomerId());
		// Sku carries the group id and SelectedSku carries the sku id; the quantity is always "1".
		json.put("Sku", groupId);
		json.put("Quantity", "1");
		json.put("SelectedSku", skuId);
		json.put("StrSkuAndQuantity", "");
		json.put("Cid", "0");

		JSONObject securityContextParam = new JSONObject();
		// The nested object is attached before it is filled, but json holds a reference to it, so
		// the two later puts still appear in json.toString().
		json.put("SecurityContext", securityContextParam);
		securityContextParam.put("HashValue",key);
		securityContextParam.put("EncryptedValue", encryptedKey);

		StringEntity se = new StringEntity(json.toString());
		httpPost.setEntity(se);
		HttpResponse httpResponse = httpclient.execute(httpPost);
		// The raw body is kept whatever the HTTP status; the status line is only logged.
		result = EntityUtils.toString(httpResponse.getEntity());

		logd("doInBackground status #:" + httpResponse.getStatusLine().toString());
		logd("doInBackground response:" + result);
	    } catch (Exception e) {
		// A null result makes the parse in onPostExecute throw, and its catch branch loads the bag
		// on the main thread, where a WebView must be called.
		result = null;
	    }
	    return result;
	}
				
	@Override
	protected void onPostExecute(String result) {
	    try {
		JSONObject jobj = new JSONObject(result);
		// The reply's "d" value is read as text and then parsed a second time as JSON.
		JSONObject jobj_d = new JSONObject(jobj.getString("d"));
		String successFlag = jobj_d.getString("SuccessFlag");
		String errorCode = jobj_d.getString("ErrorCode");
		String webCustomerId = jobj_d.getString("WebCustomerId");
		logd("onPostExecute successFlag:" + successFlag + " errorCode:" + errorCode + " webCustomerId:" + webCustomerId);
		
		// The customer id returned by the server replaces the stored one, so later bag loads and
		// requests use it.
		EngagementApp.instance().setWebCustomerId(webCustomerId);
		cartWebview.loadUrl(getCtrl().getMobileurl() + "/Customer/ShoppingBag.aspx?wcid=" + webCustomerId +"&utm_campaign="+omnitureCampaignCode+"&utm_medium=mobile_app&utm_source=ring_app&utm_content=ring_app&utm_term=&omcid="+omnitureCampaignId);
	    } catch (Exception e) {
		// Any missing key or unparsable body lands here, and the bag is loaded with the previously
		// stored customer id.
		cartWebview.loadUrl(getCtrl().getMobileurl() + "/Customer/ShoppingBag.aspx?wcid=" + EngagementApp.instance().getWebCustomerId() +"&utm_campaign="+omnitureCampaignCode+"&utm_medium=mobile_app&utm_source=ring_app&utm_content=ring_app&utm_term=&omcid="+omnitureCampaignId);
	    }
	}
    }
		
    public void handleCloseClicked(View v) {
	finish();
    }
		
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back steps through WebView history first; the activity handles the key normally only once
	// there is no page to go back to.
	if(keyCode == KeyEvent.KEYCODE_BACK && cartWebview.canGoBack()) {
	    cartWebview.goBack();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
		
    public void setProgressValue(int val){
	this.progress.setProgress(val);
    }
		
    private class MyWebViewClient extends WebChromeClient {
	public void onProgressChanged(WebView view, int newProgress) {
	    CartActivity.this.setProgressValue(newProgress);
	    super.onProgressChanged(view, newProgress);
	}
    }

    //utilities
    public String getDeviceName() {
	// Example: manufacturer "Google", model "Pixel 5" gives "Google Pixel 5", while model "Google
	// Pixel" already starts with the manufacturer and is returned alone.
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	} else {
	    return capitalize(manufacturer) + " " + model;
	}
    }


    /**
     * Returns "" for null or empty input, returns s unchanged when its first character is already
     * uppercase, and otherwise uppercases only the first character, so "samsung" becomes
     * "Samsung".
     */
    private String capitalize(String s) {
	if (s == null || s.length() == 0) {
	    return "";
	}
	char first = s.charAt(0);
	if (Character.isUpperCase(first)) {
	    return s;
	} else {
	    return Character.toUpperCase(first) + s.substring(1);
	} 
    }
}
