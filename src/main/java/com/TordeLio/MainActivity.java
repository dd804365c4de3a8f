/*
 * Hosts one WebView showing bundled asset pages, with a banner ad below it and an interstitial ad
 * on back navigation to the start page. The WebViewClient drives the flow: when data.html
 * finishes, a worker thread fetches and caches the item list in detailsResults and passes it to
 * the page through setDt. When the page picks an item through JsInterface, dataInd.html loads and
 * setDetailsOfItem sends that item's fields through getItemNum.
 */
package com.TordeLio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.json.JSONObject;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends myTrackedActivity {
	
	public InterstitialAd mInterstitialAd;
	WebView webView;
	/**
	 * The page callbacks test curUrl.contains(url), so a loaded URL equal to, or contained in,
	 * this string counts as the start page.
	 */
	private String curUrl = "file:///android_asset/data.html";
	public boolean closeApp = false;
	public static Activity curActivity = null; 
	public String intID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Set by onBackPressed and cleared at every onPageFinished, so it marks only the page load
     * that a back press caused.
     */
    public boolean isBackedFlag = false;
    /**
     * Lines of the remote inst.txt, each with space-separated name, label and integer; fetched
     * once and reused on later loads of data.html.
     */
    public String[] detailsResults = null;
    /**
     * Index into detailsResults, set from the page through JsInterface.setDetailsInd.
     */
    public int detailsResultInd = 0;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		   getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        CookieManager.getInstance().setAcceptCookie(true);

		
		curActivity = this;
		
		SetAdMob();
		SetAdmobInter();
		
		
		webView = findViewById(R.id.webview);
			
	    webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() +"/databases/");

		webView.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.getSettings().setDisplayZoomControls(false);
		
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
		
        // Added before the first loadUrl, so the start page can already call JsInterface.
        webView.addJavascriptInterface(new JsInterface(this), "JsInterface");
        
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {});
		
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Asset URLs stay in this WebView; any other URL goes to an external app, and a
		    	// failure to start one is ignored. Returning true keeps the WebView from loading
		    	// other links itself.
		    	if(url.startsWith("file:///android_asset/"))
		    		webView.loadUrl(url);
		    	else
		    		try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));}catch(Exception e){}
		        return true;
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	LinearLayout adLayout = findViewById(R.id.AdMobLayout);
		    	// The banner is hidden on the start page and shown on every other page.
		    	if(curUrl.contains(url)){
		    		if(isBackedFlag){
		    			ShowInt();
		    		}
		    		adLayout.setVisibility(View.GONE);
		    	}
		    	else{
		    		adLayout.setVisibility(View.VISIBLE);
		    	}
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	if(curUrl.contains(url)){
		    		if(isBackedFlag){
		    			ShowInt();
		    			// After a back press to the start page, the page's #ExitPage element is
		    			// shown.
		    			webView.loadUrl("javascript:$('#ExitPage').show()");
		    		}
		    	}
		    	// Cleared after the checks so later loads not caused by back do not trigger the
		    	// interstitial.
		    	isBackedFlag = false;
		    	if(url.contains("data.html")){
		    		// Run on a separate thread because setListOfUrls may fetch the list over http.
		    		setListUrlThrd();
		    	}
		    	if(url.contains("dataInd.html")){
		    		setDetailsOfItem();
		    	}
		    }
		});
		
		webView.loadUrl(curUrl);
	}
	
	private void SetAdMob(){
		   this.adView = new AdView(this);
		   adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		   adView.setAdSize(AdSize.BANNER);
		
		   LinearLayout adLayout = findViewById(R.id.AdMobLayout);
		   adLayout.addView(adView);
		   
		   adView.loadAd(new AdRequest.Builder().build());
	}
	
	private void SetAdmobInter(){
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(intID);
		RequestInt();
	}
	/**
	 * Shows the interstitial only once it is loaded; otherwise a new load starts so a later call
	 * can show it.
	 */
	public void ShowInt(){
		if(mInterstitialAd.isLoaded())
			mInterstitialAd.show();
		else
			RequestInt();
	}
	
	private void RequestInt(){
		 mInterstitialAd.loadAd(new AdRequest.Builder().build());
		 
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	      // The menu item is matched by its title text, so renaming the Close item stops this
	      // branch.
	      if (item.getTitle().toString().equals("Close")) {
	    	  closeApp = true;
	    	  android.os.Process.killProcess(android.os.Process.myPid());
	          }

	      return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public void onBackPressed() {
		isBackedFlag = true;
	   // Back walks the WebView history first and leaves the activity only when no history
	   // remains.
	   if(webView.canGoBack()){
		   
		   webView.goBack();
	   }
	   else{
		   super.onBackPressed();
	   }
	        
	}
	
	private AdView adView;
	
	// The WebView percent-decodes javascript: URLs, so a script's % is sent as %25
	void runScript(String script){
		webView.loadUrl("javascript:" + script.replace("%", "%25"));
	}
	
	 public void setListUrlThrd(){
		 Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
			        try {
			        	setListOfUrls();
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			    }
			});

			thread.start();
	 };
	
	 public void setListOfUrls(){
		    String[] results; 
		 	// Fetched only while nothing is cached.
		 	if(detailsResults == null){
		 		String text = URLConnectionReader.getText("http://www.pancake-recipes.example/TordeLio/inst.txt");
		 		detailsResults = text.split("\n");
		 	}
		 	
		 	results = detailsResults;
		 	
			String tmp = "["; 
			for( int i = 0; i < results.length; i++){
				// Each line needs at least three space-separated parts, the third an integer; "a b
				// 5" gives { itmNm : "a", nm : "b", nmb : 5}, a JavaScript object literal with
				// unquoted keys.
				String[] itmPrt = results[i].split(" ");
				if(i > 0)
					tmp += ",";
				tmp += "{ itmNm : " + JSONObject.quote(itmPrt[0]) + ", nm : " + JSONObject.quote(itmPrt[1]) +", nmb : "+ Integer.parseInt(itmPrt[2])+"}";
			}
			tmp += "]"; 
			final String jsonItem = tmp;

			// Posted because this runs on the worker thread from setListUrlThrd, and the WebView
			// must be touched from its own thread.
			webView.post(new Runnable() {
			    public void run() {
				    try{runScript("setDt(" + jsonItem +")");}catch(Exception e){}}
				    });
	}
	 
	 public void setDetailsOfItem(){
		 	// Needs detailsResults filled by an earlier data.html load; the example line "a b 5"
		 	// becomes getItemNum("a", "b", 5).
		 	String[] itmPrt = detailsResults[detailsResultInd].split(" ");
		    
		 	webView.post(new Runnable() {
			    public void run() {
				    try{runScript("getItemNum(" + JSONObject.quote(itmPrt[0]) + ", " + JSONObject.quote(itmPrt[1]) +", "+ Integer.parseInt(itmPrt[2])+")");}catch(Exception e){}}
				    });
	}
}
