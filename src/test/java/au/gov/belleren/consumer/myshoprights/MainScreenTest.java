package au.gov.belleren.consumer.myshoprights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherLoadsStartPageWithJavaScript() {
		MyShopRightsMain main = Robolectric.setupActivity(MyShopRightsMain.class);
		WebView webView = (WebView) main.findViewById(R.id.webview);
		assertEquals(Globals.WEB_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}
}
