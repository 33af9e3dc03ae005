/*
 * Robolectric tests of SingleItemDetailsActivity, the form for one purchased item. Each test
 * starts the activity through open with an item id, using -1 for a new item, and drives its views
 * as a user would. Results are checked in the shared my_items table through MyItemsTest.stored, in
 * the next started activity, or in dialogs answered by MainScreenTest.clickOnLatestDialog. Before
 * any activity is built, the database is opened, the static storedposition is reset and the fake
 * media provider is registered. The photo tests write a real JPEG to the camera's output path
 * because no camera runs.
 */
package au.gov.belleren.consumer.myshoprights;

import static au.gov.belleren.consumer.myshoprights.MainScreenTest.clickOnLatestDialog;
import static au.gov.belleren.consumer.myshoprights.MyItemsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {
	/**
	 * Kept so a test can recreate the activity; details always holds the instance under test.
	 */
	ActivityController<SingleItemDetailsActivity> controller;
	SingleItemDetailsActivity details;

	@Before
	public void openDb() {
		MyItemsTest.openItemsDb();
		// storedposition is static, so without this reset a value set by an earlier test would
		// carry into this one.
		SingleItemDetailsActivity.storedposition = -1;
		// Calls made to MediaStore.AUTHORITY during a test reach MediaScanner instead of a real
		// provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * Stands in for the device's media provider, which Android asks to scan a file:// camera output
	 * of an app that targets Android 10 or older: it answers with the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every method name the same way: arg is read as a file path and handed back as a
		 * file Uri under Intent.EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}
		/**
		 * The remaining operations do nothing and return null or zero.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * -1 opens an empty form for a new item, while a stored id such as 7 loads that row. setup()
	 * runs create, start and resume, so the form is filled before the test reads it.
	 */
	private void open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleItemDetailsActivity.class);
		intent.putExtra(Globals.ID_STORED_ITEM, id);
		controller = Robolectric.buildActivity(SingleItemDetailsActivity.class, intent).setup();
		details = controller.get();
	}

	private String text(int viewId) {
		return ((TextView) details.findViewById(viewId)).getText().toString();
	}

	private void type(int viewId, String text) {
		((EditText) details.findViewById(viewId)).setText(text);
	}

	/** Clicks the button that shows the text, as a person does; the layouts give these buttons no id. */
	static void clickButton(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first matching view is clicked. If no view shows the text, get(0) throws and the
		// test fails.
		found.get(0).performClick();
	}

	/**
	 * Takes the next intent the activity started, fails unless it targets the given class, and
	 * returns it for further checks. getNextStartedActivity also removes the intent, so each start
	 * is seen only once.
	 */
	private Intent nextStarted(Class<? extends Activity> activity) {
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void newItemIsSavedWithTodayAndZeroCost() {
		open(-1);
		// The date field starts as today's date in the default short format, for example 1/31/26.
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(R.id.form_date));
		type(R.id.form_itemname, "Kettle");
		type(R.id.form_storename, "Hardware Co");
		clickButton(details, "Save");
		assertTrue(details.isFinishing());
		// In an empty table the new item gets id 1, and an untouched cost and reminder are stored
		// as "0" and "None".
		assertEquals("Kettle", stored("item_name", 1));
		assertEquals("Hardware Co", stored("purchase_place", 1));
		assertEquals("0", stored("cost", 1));
		assertEquals("None", stored("reminder_type", 1));
	}

	@Test
	public void emptyNameIsRefused() {
		open(-1);
		// Whitespace alone counts as no name: the save is refused with a dialog, the screen stays
		// open and no row 1 is written.
		type(R.id.form_itemname, "  ");
		clickButton(details, "Save");
		assertEquals("Please enter an item name.", clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(details.isFinishing());
		assertNull(stored("_id", 1));
	}

	private static void storeLayBy() {
		// Row 7 is a lay-by with the alarm on ("T"), dates in the month/day/year short form the
		// form shows, and an empty image path.
		MyItemsActivity.itemsDb.execSQL("insert into my_items (_id, item_name, purchase_place, cost, reminder_type, purchase_date, reminder_date, reminder_alarm, image_path) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 7, "Sofa", "Furniture Co", "900", "Lay-by", "3/1/26", "6/30/26", "T", "" });
	}

	@Test
	public void storedItemOpensWithItsFieldsAndSummary() {
		storeLayBy();
		open(7);
		assertEquals("Sofa", text(R.id.form_itemname));
		assertEquals("Furniture Co", text(R.id.form_storename));
		assertEquals("900", text(R.id.form_cost));
		assertEquals("3/1/26", text(R.id.form_date));
		assertEquals("Lay-by", ((Spinner) details.findViewById(R.id.reminder_spinner)).getSelectedItem());
		// The summary is built from the stored reminder: the lay-by's reminder_date becomes the
		// pick up date, and "T" reads as Alarm: On.
		assertEquals("Pick up date: 6/30/26\nAlarm: On\n", text(R.id.reminder_as_text));
		// Opening an item that already has a reminder type starts no reminder screen; a changed
		// spinner selection does, as reminderSpinnerSavesAndOpensReminderScreen shows.
		assertNull(shadowOf(details).getNextStartedActivity());
		type(R.id.form_itemname, "Couch");
		clickButton(details, "Save");
		assertEquals("Couch", stored("item_name", 7));
		// Editing the name and saving updates row 7 in place and keeps its reminder type.
		assertEquals("Lay-by", stored("reminder_type", 7));
	}

	@Test
	public void unreadableStoredDatesOpenAsToday() {
		// Day.month.year text can't be read in the month/day short format, so both the purchase
		// date and the reminder date fall back to today.
		MyItemsActivity.itemsDb.execSQL("insert into my_items (_id, item_name, reminder_type, purchase_date, reminder_date, reminder_days_before) values (?, ?, ?, ?, ?, ?)",
				new Object[] { 7, "Sofa", "Lay-by", "1.3.2026", "30.6.2026", 0 });
		String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		open(7);
		assertEquals(today, text(R.id.form_date));
		// The reminder screen is built from the intent the details screen started, to check that
		// it also shows today for the unreadable reminder_date.
		details.findViewById(R.id.edit_reminder).performClick();
		AlarmDetailsActivity reminder = Robolectric.buildActivity(AlarmDetailsActivity.class, nextStarted(AlarmDetailsActivity.class)).setup().get();
		assertEquals(today, ((TextView) reminder.findViewById(R.id.form_date)).getText().toString());
	}

	@Test
	public void datePickerSetsTheDateField() {
		open(-1);
		details.findViewById(R.id.form_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		((ShadowDatePickerDialog) shadowOf(picker)).getOnDateSetListenerCallback().onDateSet(null, 2026, 0, 31);
		// The picker's month is zero-based, so onDateSet(2026, 0, 31) shows as 1/31/26.
		assertEquals("1/31/26", text(R.id.form_date));
	}

	@Test
	public void reminderSpinnerSavesAndOpensReminderScreen() {
		open(-1);
		type(R.id.form_itemname, "Drill");
		// With no reminder type chosen, the edit button is disabled and the summary is hidden.
		assertFalse(details.findViewById(R.id.edit_reminder).isEnabled());
		assertEquals(View.INVISIBLE, details.findViewById(R.id.reminder_as_text).getVisibility());
		((Spinner) details.findViewById(R.id.reminder_spinner)).setSelection(2);
		// The spinner reports its new selection through the main looper, so the looper is idled
		// before checking what followed.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 is Warranty. Choosing it saves the form as item 1 and opens the reminder
		// screen with that id and type.
		Intent reminder = nextStarted(AlarmDetailsActivity.class);
		assertEquals("Warranty", reminder.getStringExtra(Globals.ID_DETAIL_TYPE));
		assertEquals(1, reminder.getIntExtra(Globals.ID_STORED_ITEM, -1));
		assertEquals("Drill", stored("item_name", 1));
		assertEquals("Warranty", stored("reminder_type", 1));
		assertTrue(details.findViewById(R.id.edit_reminder).isEnabled());
		// A new warranty has no length, no manufacturer and the alarm off, so the summary shows
		// zeros and an empty manufacturer.
		assertEquals("Warranty length: 0 years, 0 months.\nManufacturer: \nAlarm: Off\n", text(R.id.reminder_as_text));

		details.findViewById(R.id.edit_reminder).performClick();
		assertEquals(1, nextStarted(AlarmDetailsActivity.class).getIntExtra(Globals.ID_STORED_ITEM, -1));

		((Spinner) details.findViewById(R.id.reminder_spinner)).setSelection(0);
		// Back at position 0 (None), no screen starts, the edit button is disabled again and None
		// is stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(details).getNextStartedActivity());
		assertFalse(details.findViewById(R.id.edit_reminder).isEnabled());
		assertEquals("None", stored("reminder_type", 1));
	}

	/**
	 * Shared by the photo tests. A name is typed first, and the receipt button must then start an
	 * image capture with request code 1000 whose output is MSR1.jpg in external storage. Since no
	 * camera runs, a 40 by 20 JPEG is written to that path by hand, and the path is returned.
	 */
	private String takePhoto() throws Exception {
		type(R.id.form_itemname, "Radio");
		clickButton(details, "Photo of receipt");
		ShadowActivity.IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1000, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Environment.getExternalStorageDirectory() + "/MSR1.jpg", output.getPath());
		FileOutputStream file = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		return output.getPath();
	}

	@Test
	public void cameraPhotoShowsAsThumbnailAndIsStored() throws Exception {
		open(-1);
		String path = takePhoto();
		// A RESULT_OK reply makes the activity show the file as its thumbnail: the 40 pixel wide
		// photo shows 10 pixels wide, a quarter of its width.
		shadowOf(details).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.image_thumb)).getDrawable()).getBitmap();
		assertEquals(10, thumb.getWidth());
		clickButton(details, "Save");
		// Saving stores the photo's path in image_path.
		assertEquals(path, stored("image_path", 1));
	}

	@Test
	public void cancelledCameraKeepsThePhoto() throws Exception {
		open(-1);
		String path = takePhoto();
		shadowOf(details).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		clickButton(details, "Photo of receipt");
		// A cancelled second capture must not remove or empty the photo taken before.
		shadowOf(details).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void thumbnailOpensZoomedPhoto() throws Exception {
		open(-1);
		String path = takePhoto();
		// No capture result is sent here, yet tapping the thumbnail still passes the photo's path
		// to ReceiptZoomActivity.
		details.findViewById(R.id.image_thumb).performClick();
		Intent zoom = nextStarted(ReceiptZoomActivity.class);
		assertEquals(path, zoom.getStringExtra(Globals.ID_IMAGE_FILENAME));
		ReceiptZoomActivity receipt = Robolectric.buildActivity(ReceiptZoomActivity.class, zoom).setup().get();
		Bitmap photo = ((BitmapDrawable) ((ImageView) receipt.findViewById(R.id.zoom_image)).getDrawable()).getBitmap();
		// The zoom screen decodes the file itself, so it shows the full 40 pixel width rather than
		// the thumbnail's 10.
		assertEquals(40, photo.getWidth());
	}

	@Test
	public void backAsksBeforeClosing() {
		open(-1);
		details.onBackPressed();
		// The negative answer keeps the screen open; the positive one in the second round finishes
		// it.
		assertEquals("Are you sure you want to go back?", clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(details.isFinishing());
		details.onBackPressed();
		clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(details.isFinishing());
	}

	@Test
	public void recreationKeepsIdAndPhotoPath() throws Exception {
		open(-1);
		String path = takePhoto();
		// recreate destroys the activity and builds a new one from its saved state, so the checks
		// below read the new instance.
		details = controller.recreate().get();
		// Taking the photo has already given the new item id 1, and recreation keeps that id along
		// with the photo path and the typed name.
		assertEquals(1, details.id.intValue());
		assertEquals(path, details.path);
		assertEquals("Radio", text(R.id.form_itemname));
	}
}
