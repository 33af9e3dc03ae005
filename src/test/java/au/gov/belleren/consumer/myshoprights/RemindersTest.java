/*
 * Robolectric tests of AlarmDetailsActivity, the reminder form for one item, and of the alarms and
 * notifications it leads to. Three items are stored first: a lay-by with the alarm off, a warranty
 * with the alarm on, and a gift voucher with the alarm on and a date. A test opens the form with
 * an id and type, sets fields and saves. It then checks the stored row and the alarms
 * ShadowAlarmManager holds. fire and the boot broadcasts go on to run NotificationReceiver and the
 * alarm setting that follows a restart.
 */
package au.gov.belleren.consumer.myshoprights;

import static au.gov.belleren.consumer.myshoprights.ItemDetailsTest.clickButton;
import static au.gov.belleren.consumer.myshoprights.MainScreenTest.clickOnLatestDialog;
import static au.gov.belleren.consumer.myshoprights.MyItemsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's alarm manager records each set and cancel, so tests read the scheduled alarms
	 * instead of waiting for them.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	ActivityController<AlarmDetailsActivity> controller;
	AlarmDetailsActivity reminder;

	@Before
	public void storeItems() {
		MyItemsTest.openItemsDb();
		String insert = "insert into my_items (_id, item_name, purchase_place, purchase_date, reminder_type, reminder_alarm, reminder_date, reminder_days_before, warranty_years, warranty_months) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The columns after the dates are the alarm flag ("T" or "F"), the reminder date, the
		// days-before spinner index, and the warranty years and months.
		MyItemsActivity.itemsDb.execSQL(insert, new Object[] { 3, "Sofa", "Furniture Co", "3/1/26", "Lay-by", "F", "", 0, 0, 0 });
		MyItemsActivity.itemsDb.execSQL(insert, new Object[] { 4, "Kettle", "", "3/1/26", "Warranty", "T", "", 0, 1, 2 });
		MyItemsActivity.itemsDb.execSQL(insert, new Object[] { 5, "Voucher", "Book Shop", "3/1/26", "Gift voucher", "T", "12/24/26", 9, 0, 0 });
	}

	private void open(int id, String type) {
		Intent intent = new Intent(app, AlarmDetailsActivity.class);
		intent.putExtra(Globals.ID_DETAIL_TYPE, type);
		intent.putExtra(Globals.ID_STORED_ITEM, id);
		controller = Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup();
		reminder = controller.get();
	}

	/**
	 * The main looper is idled so any listener the toggle or spinner change posts has run before
	 * the test goes on.
	 */
	private void fill(boolean alarmOn, int daysBeforeIndex) {
		((ToggleButton) reminder.findViewById(R.id.alarm_toggle)).setChecked(alarmOn);
		((Spinner) reminder.findViewById(R.id.days_to_alert_before)).setSelection(daysBeforeIndex);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pickDate(int year, int month, int day) {
		// The month is zero-based, as in GregorianCalendar, so pickDate(2026, 5, 30) is 30 June.
		reminder.findViewById(R.id.form_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		((ShadowDatePickerDialog) shadowOf(picker)).getOnDateSetListenerCallback().onDateSet(null, year, month, day);
	}

	private static long day(int year, int month, int day) {
		// Midnight at the start of that day in the default time zone, with a zero-based month, in
		// milliseconds. The expected alarm times are built from it and Globals.ONE_DAY.
		return new GregorianCalendar(year, month, day).getTimeInMillis();
	}

	private void assertOneAlarm(int id, long at) {
		// Exactly one RTC alarm must be set. Its PendingIntent uses the item id as request code
		// and carries that id to NotificationReceiver.
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC, scheduled.get(0).type);
		assertEquals(at, scheduled.get(0).triggerAtTime);
		ShadowPendingIntent operation = shadowOf(scheduled.get(0).operation);
		assertEquals(id, operation.getRequestCode());
		assertEquals(NotificationReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());
		assertEquals(id, operation.getSavedIntent().getIntExtra(Globals.ID_STORED_ITEM, -1));
	}

	private void save() {
		clickButton(reminder, "Save");
		assertTrue(reminder.isFinishing());
		// Takes the finished screen through pause, stop and destroy, so a later open of the same
		// item in the test starts a fresh instance.
		controller.pause().stop().destroy();
	}

	@Test
	public void layByStoresPickUpDateAndSetsAlarm() {
		open(3, "Lay-by");
		pickDate(2026, 5, 30);
		fill(true, 6);
		save();
		assertEquals("6/30/26", stored("reminder_date", 3));
		assertEquals("T", stored("reminder_alarm", 3));
		assertEquals("6", stored("reminder_days_before", 3));
		// Spinner index 6 is stored as is but sets the alarm index plus one days early: 30 June
		// minus 7 days.
		assertOneAlarm(3, day(2026, 5, 30) - 7 * Globals.ONE_DAY);
	}

	@Test
	public void giftVoucherStoresExpiryAndSetsAlarm() {
		open(5, "Gift voucher");
		assertEquals("12/24/26", ((EditText) reminder.findViewById(R.id.form_date)).getText().toString());
		pickDate(2027, 0, 15);
		save();
		assertEquals("1/15/27", stored("reminder_date", 5));
		// The voucher keeps its stored index 9, so the alarm falls 10 days before the new expiry
		// of 15 January 2027.
		assertOneAlarm(5, day(2027, 0, 15) - 10 * Globals.ONE_DAY);
	}

	@Test
	public void warrantyStoresLengthAndManufacturerAndSetsAlarm() {
		open(4, "Warranty");
		assertEquals(1, ((Spinner) reminder.findViewById(R.id.warranty_years)).getSelectedItemPosition());
		((Spinner) reminder.findViewById(R.id.warranty_years)).setSelection(2);
		((Spinner) reminder.findViewById(R.id.warranth_months)).setSelection(3);
		((EditText) reminder.findViewById(R.id.form_manufacturer)).setText("Acme");
		fill(true, 0);
		save();
		assertEquals("2", stored("warranty_years", 4));
		assertEquals("3", stored("warranty_months", 4));
		assertEquals("Acme", stored("warranty_manufacturer", 4));
		// The warranty runs 2*365 + 3*30 = 820 days from the 1 March 2026 purchase date. Index 0
		// puts the alarm one day before that end, hence the minus 1.
		assertOneAlarm(4, day(2026, 2, 1) + (2 * 365 + 3 * 30 - 1) * Globals.ONE_DAY);
	}

	@Test
	public void alarmOffCancelsAndBackSavesAfterConfirming() {
		open(5, "Gift voucher");
		save();
		// Saving the voucher with its stored settings sets one alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		open(5, "Gift voucher");
		// The alarm is turned off, and the back question is then answered with the positive
		// button, which saves "F" and cancels the alarm. The negative button keeps the screen
		// open.
		fill(false, 9);
		reminder.onBackPressed();
		assertEquals("Are you sure you want to go back?", clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(reminder.isFinishing());
		reminder.onBackPressed();
		clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(reminder.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("F", stored("reminder_alarm", 5));
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/**
	 * Saves the item's form unchanged and fires the next scheduled alarm. It idles the main looper
	 * so the receiver handles it, then returns the notification posted under the item id, or null
	 * if none was posted.
	 */
	private Notification fire(int id, String type) {
		open(id, type);
		save();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void firedAlarmNotifiesAndClearsFlag() {
		Notification atStore = fire(5, "Gift voucher");
		assertEquals("My Shop Rights", shadowOf(atStore).getContentTitle());
		// The voucher text names the item and the store, while the warranty text below names only
		// the item. Tapping the notification opens MyShopRightsMain, and firing sets the alarm
		// flag back to "F".
		assertEquals("Gift voucher alert: Voucher at: Book Shop", shadowOf(atStore).getContentText());
		assertEquals(MyShopRightsMain.class.getName(), shadowOf(atStore.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("F", stored("reminder_alarm", 5));

		assertEquals("Warranty alert: Kettle.", shadowOf(fire(4, "Warranty")).getContentText());
		assertEquals("F", stored("reminder_alarm", 4));
	}

	@Test
	public void alarmOfDeletedItemPostsNothing() {
		open(3, "Lay-by");
		fill(true, 0);
		save();
		// Row 3 is deleted after its alarm is set, so firing that alarm posts nothing.
		MyItemsActivity.itemsDb.execSQL("delete from my_items where _id = ?", new Object[] { 3 });
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
	}

	@Test
	@Config(qualifiers = "en-rAU")
	public void dayFirstLocaleDatesSetAlarmsOnThatDay() {
		open(3, "Lay-by");
		pickDate(2026, 11, 16);
		fill(true, 0);
		save();
		// In en-AU the short date is day/month/year, so 16 December is stored as 16/12/26, and
		// index 0 puts the alarm on 15 December.
		assertEquals("16/12/26", stored("reminder_date", 3));
		assertEquals(day(2026, 11, 15), alarms.peekNextScheduledAlarm().triggerAtTime);

		// After a boot broadcast the alarms are set again from stored dates read day-first. Item
		// 4's 3/1/26 purchase therefore counts from 3 January 2026, and its alarm falls 365 + 2*30
		// - 1 days later for its 1 year 2 months.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(Globals.ID_STORED_ITEM, -1);
			if (id == 3) assertEquals(day(2026, 11, 15), alarm.triggerAtTime);
			if (id == 4) assertEquals(day(2026, 0, 3) + (365 + 2 * 30 - 1) * Globals.ONE_DAY, alarm.triggerAtTime);
		}
	}

	@Test
	public void bootSetsAgainOnlyAlarmsThatAreOn() {
		// Only items 4 and 5 have the flag "T", so the lay-by gets no alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		long warranty = day(2026, 2, 1) + (365 + 2 * 30 - 1) * Globals.ONE_DAY;
		// The voucher's stored index 9 puts its alarm 10 days before its 24 December expiry.
		long voucher = day(2026, 11, 24) - 10 * Globals.ONE_DAY;
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(Globals.ID_STORED_ITEM, -1);
			assertEquals(id == 4 ? warranty : voucher, alarm.triggerAtTime);
			assertTrue(id == 4 || id == 5);
		}
	}
}
