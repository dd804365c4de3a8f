package com.TordeLio;

import static com.TordeLio.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String DATA = "file:///android_asset/data.html";
	static final Map<String, String> SITE = Map.of("/TordeLio/inst.txt", "crepes Crepes 1\nwaffles Waffles 2",
			"/TordeLio/waffles/inst.txt", "Mix \"milk\" \\ eggs\nimg3\nBake");
	static HttpServer server;

	MainActivity app = Robolectric.setupActivity(MainActivity.class);
	JsInterface js = (JsInterface) shadowOf(app.webView).getJavascriptInterface("JsInterface");

	@Before
	public void pointAppAtTestServer() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] body = SITE.get(exchange.getRequestURI().getPath()).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@Test
	public void startShowsBannerAndFirstPage() {
		assertNotEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(((LinearLayout) app.findViewById(R.id.AdMobLayout)).getChildAt(0) instanceof AdView);
		assertNotNull(js);
		assertEquals(DATA, shadowOf(app.webView).getLastLoadedUrl());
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
		assertEquals("javascript:setDt([{ itmNm : 'crepes', nm : 'Crepes', nmb : 1},{ itmNm : 'waffles', nm : 'Waffles', nmb : 2}])",
				await(app, "javascript:setDt"));
	}

	@Test
	public void recipeDetailsOfTheTouchedRecipe() throws Exception {
		finishPage(app, DATA);
		await(app, "javascript:setDt");
		js.setDetailsInd(1);
		finishPage(app, await(app, "file:///android_asset/dataInd.html"));
		assertEquals("javascript:getItemNum('waffles', 'Waffles', 2)", await(app, "javascript:getItemNum"));
	}

	@Test
	public void instructionsWithPicturesAreEscaped() throws Exception {
		js.getInstOfItem(SERVER + "waffles");
		assertEquals("javascript:setInstTxt(\"Mix \\\"milk\\\" \\\\ eggs<div class=\\\"menuDiv\\\"  style=\\\"background-image: url('"
				+ SERVER + "waffles/3.jpg');\\\" ></div>Bake\")", await(app, "javascript:setInstTxt"));
	}

	@Test
	public void bannerHidesOnFirstPageOnly() {
		View banner = app.findViewById(R.id.AdMobLayout);
		shadowOf(app.webView).getWebViewClient().onPageStarted(app.webView, DATA, null);
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(app.webView).getWebViewClient().onPageStarted(app.webView, "file:///android_asset/dataInd.html", null);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void linksOpenInTheAppsWebView() {
		assertTrue(shadowOf(app.webView).getWebViewClient().shouldOverrideUrlLoading(app.webView, "http://example.com/"));
		assertEquals("http://example.com/", shadowOf(app.webView).getLastLoadedUrl());
	}

	@Test
	public void listFetchFailureLeavesThePageAndGoesOn() throws Exception {
		System.setProperty("http.proxyPort", "1");
		finishPage(app, DATA);
		assertEquals(DATA, await(app, "javascript:setDt"));
		assertFalse(app.isFinishing());
	}
}
