/*
 * Runs the launcher screen without a device. main runs the nested Launch test through JUnitCore
 * and exits with 0 on success and 1 otherwise. Launch resolves the launch intent from the manifest
 * and builds whichever activity it names. It then reads the URL that activity's WebView last
 * loaded and prints that asset page as plain text.
 */
package au.gov.belleren.consumer.myshoprights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the launcher activity in Robolectric, as Android's launcher would start it, and
 * prints what its screen shows.
 */
public class Start {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("au.gov.belleren.consumer.myshoprights");
			Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
			String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
			// Robolectric's WebView renders nothing, so the page's own text is printed in its place.
			Scanner page = new Scanner(activity.getAssets().open(url.replace("file:///android_asset/", ""))).useDelimiter("\\A");
			// The \A delimiter makes next() return the whole file as one token. Tags are then
			// removed, runs of blank lines are collapsed and the ends trimmed.
			System.out.println(main.getSimpleName() + " shows " + url + ":\n" + page.next().replaceAll("<[^>]*>", "").replaceAll("\\n\\s*\\n+", "\n").trim());
		}
	}
}
