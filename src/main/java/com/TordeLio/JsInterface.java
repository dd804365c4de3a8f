/*
 * Bridge that page JavaScript reaches through the WebView; its methods open external store or
 * video intents, record which item the page picked, or turn a remote text file into HTML and hand
 * it back to the page. Bridge calls do not run on the WebView's thread, so any step that loads a
 * URL or runs a script is posted through webView.post.
 */
package com.TordeLio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

 public class JsInterface {
		
		private MainActivity context;

		public JsInterface(MainActivity activity) {
			context = activity;
		}

		@JavascriptInterface
		public void openMarket(String appPackageName) {
		try {
            // The market: scheme goes to an installed store app; if none handles it, startActivity
            // throws ActivityNotFoundException and the http store page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=" +   appPackageName)));
			}
		}

@JavascriptInterface
public void playYouTube(String videoId) {
    showToast();
	   try {
	         Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
	         i.putExtra("VIDEO_ID", videoId);
	         context.startActivity(i);
	         }catch (Exception e) {
	        	    // Fall back to the browser when no YouTube app handles the intent
	        	    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
	         }
}


@JavascriptInterface
public void setDetailsInd(int detailsInd) {
	// Stored before dataInd.html loads, because that page's onPageFinished calls setDetailsOfItem,
	// which reads this index.
	context.detailsResultInd = detailsInd;
	context.webView.post(new Runnable() {
	    public void run() {
		    try{
		    	context.webView.loadUrl("file:///android_asset/dataInd.html");
		    }catch(Exception e){}}
		    });
}

		@JavascriptInterface
		public void showToast() {
		Toast.makeText(context, "Loading...", Toast.LENGTH_LONG).show();
		};
		
		
		
		@JavascriptInterface
		public String getPackName() {
			return context.getPackageName();
		}
		
		@JavascriptInterface
		public void getInstOfItem(final String pathStr) {
			String text = URLConnectionReader.getText(pathStr + "/inst.txt");
			String[] results = text.split("\n");
			String temp = "";
			for( int i = 0; i < results.length; i++){
				// A line containing img becomes an empty div whose background is pathStr/<line
				// with every img removed>.jpg, so img3 gives pathStr/3.jpg; other lines are
				// appended unchanged.
				if(results[i].contains("img")){
					String img = results[i].replace("img", "");
					String style = "background-image: url('"+pathStr + "/" + img +".jpg');";	
					style = " style=\""+ style + "\" ";
					temp += "<div class=\"menuDiv\" "+ style +"></div>";
				}
				else{
					temp += results[i];
				}
			}
			final String htmlStr = temp;
			context.webView.post(new Runnable() {
			    public void run() {
				    // Backslashes are doubled before quotes are escaped, so the backslashes added
				    // for quotes are not doubled again.
				    try{context.runScript("setInstTxt(\"" + htmlStr.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");}catch(Exception e){}
				    }
			});
		}
	}
