package com.TordeLio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity app = Robolectric.setupActivity(MainActivity.class);

	@Test
	public void startShowsBannerAndFirstPage() {
		assertNotEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(((LinearLayout) app.findViewById(R.id.AdMobLayout)).getChildAt(0) instanceof AdView);
		assertTrue(shadowOf(app.webView).getJavascriptInterface("JsInterface") instanceof JsInterface);
		assertEquals("file:///android_asset/data.html", shadowOf(app.webView).getLastLoadedUrl());
	}

	@Test
	public void closeMenuClosesApp() {
		Menu menu = new RoboMenu(app);
		assertTrue(app.onCreateOptionsMenu(menu));
		app.onOptionsItemSelected(menu.getItem(0));
		assertTrue(app.closeApp);
	}
}
