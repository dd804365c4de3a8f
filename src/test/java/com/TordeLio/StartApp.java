package com.TordeLio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app and plays its WebView for a user who opens the first recipe (README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	static final String SERVER = "http://www.pancake-recipes.example/TordeLio/";

	/** Runs what the app posts until it loads a URL that starts with prefix, for 5 s at most. */
	static String await(MainActivity app, String prefix) throws InterruptedException {
		String url = "";
		// 50 rounds of 100 ms give the 5 s limit. On timeout the last loaded URL is returned, even
		// if it lacks prefix.
		for (int i = 0; i < 50 && !url.startsWith(prefix); i++) {
			Thread.sleep(100);
			// Runs what was posted to the main thread since the last round.
			shadowOf(Looper.getMainLooper()).idle();
			url = shadowOf(app.webView).getLastLoadedUrl();
		}
		return url;
	}

	/**
	 * Plays the WebView reporting that url has finished; no page actually loads.
	 */
	static void finishPage(MainActivity app, String url) {
		shadowOf(app.webView).getWebViewClient().onPageFinished(app.webView, url);
	}

	@Test
	public void openFirstRecipe() throws Exception {
		MainActivity app = Robolectric.setupActivity(MainActivity.class);
		JsInterface js = (JsInterface) shadowOf(app.webView).getJavascriptInterface("JsInterface");
		finishPage(app, "file:///android_asset/data.html");
		System.out.println(await(app, "javascript:setDt"));
		js.setDetailsInd(0);
		finishPage(app, await(app, "file:///android_asset/dataInd.html"));
		System.out.println(await(app, "javascript:getItemNum"));
		// The first space-separated field of the first details line names the item.
		js.getInstOfItem(SERVER + app.detailsResults[0].split(" ")[0]);
		System.out.println(await(app, "javascript:setInstTxt"));
	}
}
