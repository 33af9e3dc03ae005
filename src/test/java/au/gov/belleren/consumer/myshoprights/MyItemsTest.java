/*
 * Robolectric tests of MyItemsActivity, the list of stored purchases. Before each test, two rows
 * are written to a fresh my_items table through openItemsDb and the activity is built, so its list
 * already holds them. The static helpers openItemsDb and stored are used by the other test classes
 * too. All these tests share the database through the static MyItemsActivity.itemsDb.
 */
package au.gov.belleren.consumer.myshoprights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyItemsTest {
	ActivityController<MyItemsActivity> controller;
	MyItemsActivity items;
	ListView list;

	static SQLiteDatabase openItemsDb() {
		// Replaces the static handle, so the screen built next and stored() both use this
		// database.
		MyItemsActivity.itemsDb = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		return MyItemsActivity.itemsDb;
	}

	static String stored(String column, int id) {
		// Returns the column of the row with that id as a string, or null when no such row exists,
		// which is how tests check a deletion. The column name is pasted into the SQL, so only
		// column names written in the tests are passed.
		Cursor c = MyItemsActivity.itemsDb.rawQuery("select " + column + " from my_items where _id = ?", new String[] { String.valueOf(id) });
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	@Before
	public void storeTwoItems() {
		SQLiteDatabase db = openItemsDb();
		db.execSQL("insert into my_items (_id, item_name, purchase_place, purchase_date) values (?, ?, ?, ?)", new Object[] { 1, "Kettle", "Hardware Co", "3/1/26" });
		// Toaster is stored second and with the later date, 3/9/26 against 3/1/26.
		db.execSQL("insert into my_items (_id, item_name, purchase_place, purchase_date) values (?, ?, ?, ?)", new Object[] { 2, "Toaster", "Big Store", "3/9/26" });
		controller = Robolectric.buildActivity(MyItemsActivity.class).setup();
		items = controller.get();
		list = (ListView) items.findViewById(R.id.list);
	}

	private String rowText(int position) {
		// Builds the row view straight from the adapter, so no layout pass is needed, and joins
		// the name and details text with " / ".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.item_name)).getText() + " / " + ((TextView) row.findViewById(R.id.item_details)).getText();
	}

	private int startedItemId() {
		Intent details = shadowOf(items).getNextStartedActivity();
		assertEquals(SingleItemDetailsActivity.class.getName(), details.getComponent().getClassName());
		return details.getIntExtra(Globals.ID_STORED_ITEM, 0);
	}

	@Test
	public void listShowsItemsNewestFirstAndHidesInstructions() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Toaster / Big Store", rowText(0));
		assertEquals("Kettle / Hardware Co", rowText(1));
		assertEquals(View.INVISIBLE, items.findViewById(R.id.item_instructions).getVisibility());
	}

	private void longPressThenChoose(int position, int menuItem) {
		// populateItems lays out the rows so getChildAt finds the one to long-press. The context
		// menu shows as an AlertDialog whose item 0 is edit and item 1 is delete.
		shadowOf(list).populateItems();
		list.getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(menuItem);
	}

	@Test
	public void addButtonOpensNewItem() {
		items.findViewById(R.id.add_button).performClick();
		// The add button opens the details screen with -1, the id for a new item.
		assertEquals(-1, startedItemId());
	}

	@Test
	public void rowTapAndContextEditOpenThatItem() {
		shadowOf(list).performItemClick(0);
		// Row 0 is Toaster, id 2. The pause and resume in between mimic leaving for the details
		// screen and coming back.
		assertEquals(2, startedItemId());
		controller.pause().resume();
		longPressThenChoose(1, 0);
		assertEquals(1, startedItemId());
	}

	@Test
	public void contextDeleteRemovesThatItem() {
		// Deleting row 0 removes Toaster, id 2, from both the list and the table, and leaves
		// Kettle.
		longPressThenChoose(0, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Kettle / Hardware Co", rowText(0));
		assertNull(stored("_id", 2));
		assertEquals("Kettle", stored("item_name", 1));
	}
}
