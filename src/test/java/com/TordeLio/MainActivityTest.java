/*
 * Robolectric tests of MainActivity that drive its JsInterface and WebViewClient directly, then
 * check which URL the WebView last loaded. A local HTTP server serves SITE by request path. The
 * http proxy properties send every plain-http fetch in the JVM to that server, so SERVER's host
 * never needs to resolve. StartApp's await runs posted work until a URL prefix appears, and
 * finishPage simulates a finished page.
 */
package com.TordeLio;

import static com.TordeLio.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String DATA = "file:///android_asset/data.html", IND = "file:///android_asset/dataInd.html";
	/**
	 * Each list line holds item name, display name and number. The quote, backslash and percent
	 * signs exercise escaping.
	 */
	static final Map<String, String> SITE = Map.of("/TordeLio/inst.txt", "crepes Crepes 1\nwaffles Waffle's% 2",
			"/TordeLio/waffles/inst.txt", "Mix \"milk\" \\ 5% eggs\nimg3\nBake");
	/**
	 * Static, so one server is created lazily and shared by every test in the JVM.
	 */
	static HttpServer server;

	/**
	 * Field initializers run per test, so each test gets a fresh activity.
	 */
	MainActivity app = Robolectric.setupActivity(MainActivity.class);
	JsInterface js = (JsInterface) shadowOf(app.webView).getJavascriptInterface("JsInterface");
	WebViewClient client = shadowOf(app.webView).getWebViewClient();

	@Before
	public void pointAppAtTestServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// A length of 0 makes the server send a chunked body of unspecified length.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(SITE.get(exchange.getRequestURI().getPath()).getBytes());
				exchange.close();
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		// This is reset before every test because one test points it at port 1.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	String shown() {
		return shadowOf(app.webView).getLastLoadedUrl();
	}

	@Test
	public void startShowsBannerAndFirstPage() {
		assertNotEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(((LinearLayout) app.findViewById(R.id.AdMobLayout)).getChildAt(0) instanceof AdView);
		assertNotNull(js);
		assertEquals(DATA, shown());
	}

	@Test
	public void closeMenuClosesApp() {
		Menu menu = new RoboMenu(app);
		assertTrue(app.onCreateOptionsMenu(menu));
		app.onOptionsItemSelected(menu.getItem(0));
		assertTrue(app.closeApp);
	}

	@Test
	public void recipeListIsHandedToThePage() throws Exception {
		finishPage(app, DATA);
		// Numbers stay unquoted, and "%" becomes "%25" because a javascript: URL is
		// percent-decoded before it runs. For example, "Waffle's%" arrives as "Waffle's%".
		assertEquals("javascript:setDt([{ itmNm : \"crepes\", nm : \"Crepes\", nmb : 1},{ itmNm : \"waffles\", nm : \"Waffle's%25\", nmb : 2}])",
				await(app, "javascript:setDt"));
	}

	@Test
	public void recipeDetailsOfTheTouchedRecipe() throws Exception {
		finishPage(app, DATA);
		await(app, "javascript:setDt");
		// Index 1 picks the second list line, the waffles.
		js.setDetailsInd(1);
		finishPage(app, await(app, IND));
		assertEquals("javascript:getItemNum(\"waffles\", \"Waffle's%25\", 2)", await(app, "javascript:getItemNum"));
	}

	@Test
	public void instructionsWithPicturesAreEscaped() throws Exception {
		js.getInstOfItem(SERVER + "waffles");
		// Quotes and backslashes are escaped for a JS string literal and "%" becomes "%25". The
		// "img3" line becomes a div showing SERVER + "waffles/3.jpg".
		assertEquals("javascript:setInstTxt(\"Mix \\\"milk\\\" \\\\ 5%25 eggs<div class=\\\"menuDiv\\\"  style=\\\"background-image: url('"
				+ SERVER + "waffles/3.jpg');\\\" ></div>Bake\")", await(app, "javascript:setInstTxt"));
	}

	@Test
	public void listFetchFailureLeavesThePageAndGoesOn() throws Exception {
		// Nothing listens on port 1, so the fetch fails. await then gives up after about 5 s and
		// still returns DATA.
		System.setProperty("http.proxyPort", "1");
		finishPage(app, DATA);
		assertEquals(DATA, await(app, "javascript:setDt"));
		assertFalse(app.isFinishing());
	}

	@Test
	public void bannerHidesOnFirstPageOnlyAndOnlyAppPagesOpenInIt() {
		View banner = app.findViewById(R.id.AdMobLayout);
		client.onPageStarted(app.webView, DATA, null);
		assertEquals(View.GONE, banner.getVisibility());
		// Asset pages are intercepted and loaded in the WebView, while other URLs open outside it
		// and leave the WebView unchanged.
		assertTrue(client.shouldOverrideUrlLoading(app.webView, IND));
		assertEquals(IND, shown());
		client.shouldOverrideUrlLoading(app.webView, "http://a.example/");
		assertEquals(IND, shown());
		assertEquals("http://a.example/", shadowOf(app).getNextStartedActivity().getDataString());
		client.onPageStarted(app.webView, IND, null);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void backToFirstPageShowsInterstitialAndExitPage() {
		client.onPageStarted(app.webView, DATA, null);
		finishPage(app, DATA);
		assertTrue(app.mInterstitialAd.isLoaded());
		assertEquals(DATA, shown());
		// With two history entries, back steps back in the WebView instead of leaving.
		shadowOf(app.webView).pushEntryToHistory(DATA);
		shadowOf(app.webView).pushEntryToHistory(IND);
		app.onBackPressed();
		assertEquals(1, shadowOf(app.webView).getGoBackInvocations());
		client.onPageStarted(app.webView, DATA, null);
		// Returning to DATA leaves the stub interstitial's loaded flag cleared.
		assertFalse(app.mInterstitialAd.isLoaded());
		finishPage(app, DATA);
		assertTrue(app.mInterstitialAd.isLoaded());
		// A loaded interstitial on the first page leads to the exit page, and a further back press
		// finishes the activity.
		assertEquals("javascript:$('#ExitPage').show()", shown());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void storeLinkAndVideoFallBackToTheBrowser() {
		js.openMarket(js.getPackName());
		assertEquals("market://details?id=com.TordeLio", shadowOf(app).getNextStartedActivity().getDataString());
		js.playYouTube("v1");
		assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.youtube:v1", video.getDataString());
		assertEquals("v1", video.getStringExtra("VIDEO_ID"));
		ComponentName browser = new ComponentName("browser", "Browser");
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, http);
		// With activity checking on, intents no activity handles fail. Only the registered http
		// browser matches, so the market: and vnd.youtube: intents fall back to the http URLs.
		shadowOf(app.getApplication()).checkActivities(true);
		js.openMarket("com.TordeLio");
		assertEquals("http://play.google.com/store/apps/details?id=com.TordeLio", shadowOf(app).getNextStartedActivity().getDataString());
		js.playYouTube("v1");
		assertEquals("http://www.youtube.com/watch?v=v1", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
