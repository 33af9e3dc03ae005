/*
 * Robolectric tests of MyShopRightsMain, the launcher screen that shows bundled web pages in a
 * WebView. Before each test the activity is started from the package's launch intent, and the
 * WebView's client is kept. Tests then call shouldOverrideUrlLoading and onReceivedError directly,
 * as the WebView would. Link handling is checked through the next started activity and through
 * confirm dialogs answered by clickOnLatestDialog. Other tests cover back navigation, the options
 * menu and tracker calls from every screen.
 */
package au.gov.belleren.consumer.myshoprights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	MyShopRightsMain main;
	WebView webView;
	WebViewClient client;

	@Before
	public void startFromLauncher() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("au.gov.belleren.consumer.myshoprights");
		// Fails if the manifest names another activity as the launcher.
		assertEquals(MyShopRightsMain.class.getName(), launcher.getComponent().getClassName());
		main = Robolectric.buildActivity(MyShopRightsMain.class, launcher).setup().get();
		webView = (WebView) main.findViewById(R.id.webview);
		client = shadowOf(webView).getWebViewClient();
	}

	/**
	 * Shared with the other test classes. It reads the newest dialog's message and presses the
	 * given button. It then idles the main looper, so any work the button posted has run before
	 * the caller checks.
	 */
	static String clickOnLatestDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void launcherLoadsStartPageWithJavaScript() {
		assertEquals(Globals.WEB_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void telLinkAsksBeforeDialling() {
		// true means the app handles the link itself. The number appears in the dialog text and,
		// after the positive button, in an ACTION_DIAL intent, which opens the dialer rather than
		// placing the call.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:131450"));
		assertEquals("Would you like to place a call to: 131450?", clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:131450"), dial.getData());

		client.shouldOverrideUrlLoading(webView, "tel:131450");
		// Declining starts nothing.
		clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mailtoLinkOpensMailApp() {
		// Mail links skip the dialog and go straight out as ACTION_SENDTO.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.org"));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:info@example.org"), mail.getData());
	}

	@Test
	public void webLinksOpenInBrowserBundledPagesStayInWebView() {
		// Both http and https addresses leave the app for a browser through ACTION_VIEW, and
		// neither changes currentUrl.
		for (String site : Arrays.asList("http://www.consumer.belleren.gov.au/refunds", "https://example.org/page")) {
			assertTrue(client.shouldOverrideUrlLoading(webView, site));
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(site), view.getData());
		}
		assertEquals(Globals.WEB_URL, main.currentUrl);

		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Web/refunds.html"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("file:///android_asset/Web/refunds.html", main.currentUrl);
	}

	@Test
	public void pageErrorOffersToReloadCurrentUrl() {
		client.shouldOverrideUrlLoading(webView, "file:///android_asset/Web/refunds.html");
		// The override call above set currentUrl. The error dialog shows the code and description,
		// and its positive button reloads currentUrl, here the refunds page.
		client.onReceivedError(webView, -1, "File not found", "file:///android_asset/Web/refunds.html");
		assertEquals("There was an error trying to display this page (-1: File not found).  Try again?",
				clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE));
		assertEquals("file:///android_asset/Web/refunds.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backStepsThroughHistoryThenLeaves() {
		// With two history entries, the first back goes back one page and keeps the screen. With
		// one entry left there is nothing to go back to, so the second back finishes the activity
		// without another goBack.
		shadowOf(webView).pushEntryToHistory(Globals.WEB_URL);
		shadowOf(webView).pushEntryToHistory("file:///android_asset/Web/refunds.html");
		main.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(main.isFinishing());
	}

	@Test
	public void optionsMenuSwitchesScreens() {
		main.openOptionsMenu();
		Menu menu = shadowOf(main).getOptionsMenu();
		// The menu has two items, and picking the current screen starts nothing.
		assertEquals(2, menu.size());
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_item_main));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(main).clickMenuItem(R.id.menu_item_my_items);
		Intent myItems = shadowOf(main).getNextStartedActivity();
		assertEquals(MyItemsActivity.class.getName(), myItems.getComponent().getClassName());

		// itemsDb is a static handle shared across tests; it is cleared here so MyItemsActivity
		// starts without one left by another test.
		MyItemsActivity.itemsDb = null;
		MyItemsActivity items = Robolectric.buildActivity(MyItemsActivity.class, myItems).setup().get();
		// On My Items, the main menu item closes that screen and starts MyShopRightsMain.
		shadowOf(items).clickMenuItem(R.id.menu_item_main);
		assertTrue(items.isFinishing());
		assertEquals(MyShopRightsMain.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageEventsAndEveryScreensStartAndStopReachTracker() {
		((WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).sendEvent("Feedback");
		// The page's JavaScript bridge is registered under the name "Android", and its sendEvent
		// shows in the EasyTracker log as a WebView event.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("sendEvent WebView, Feedback, , 0"));

		// Row 1 and the intent's extras let the details, reminder and zoom screens all start from
		// the same intent; the zoom screen gets no file name.
		MyItemsTest.openItemsDb().execSQL("insert into my_items (_id, item_name, purchase_date) values (?, ?, ?)", new Object[] { 1, "Kettle", "3/1/26" });
		Intent item = new Intent().putExtra(Globals.ID_STORED_ITEM, 1).putExtra(Globals.ID_DETAIL_TYPE, "Lay-by");
		for (Class<? extends Activity> screen : Arrays.asList(MyShopRightsMain.class, MyItemsActivity.class,
				SingleItemDetailsActivity.class, AlarmDetailsActivity.class, ReceiptZoomActivity.class)) {
			ShadowLog.clear();
			// Every screen must log both activityStart and activityStop with its simple class
			// name. The log is cleared first so one screen's entries can't satisfy another's
			// check.
			Robolectric.buildActivity(screen, item).setup().stop();
			String logged = ShadowLog.getLogsForTag("EasyTracker").toString();
			assertTrue(logged, logged.contains("activityStart " + screen.getSimpleName()));
			assertTrue(logged, logged.contains("activityStop " + screen.getSimpleName()));
		}
	}
}
