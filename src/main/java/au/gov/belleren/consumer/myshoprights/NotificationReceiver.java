/*
 * Handles a reminder alarm broadcast for one stored item: it reads the item's name, reminder type
 * and purchase place from my_items, posts a status-bar notification built from them, then sets
 * that row's reminder_alarm to 'F'. A missing id extra only logs an error, and an id whose row is
 * gone closes the cursor and database and returns without notifying.
 */
package au.gov.belleren.consumer.myshoprights;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// -1 is what comes back when the intent carries no id extra.
		int id = intent.getIntExtra(Globals.ID_STORED_ITEM, -1);
		Log.d("MSR", "Notification ID: " + id);
		if (id == -1) {
			// Something went quite wrong, bail.
			Log.e("MSR", "Notification ID is -1, bailing out.  This shouldn't happen here.");
		} else {
			DatabaseHelper inst = new DatabaseHelper(context);
			SQLiteDatabase itemsDb = inst.getWritableDatabase();
			Cursor c = itemsDb.rawQuery("select item_name, reminder_type, purchase_place from my_items where " + "_id = " + id, null);
			// There is one row, or none when the item was deleted after its alarm was set.
			if (!c.moveToFirst()) {
				c.close();
				itemsDb.close();
				return;
			}
			String item = c.getString(0);
			String type = c.getString(1);
			String place = c.getString(2);
			// Type "Warranty", item "TV" and place "City store" give "Warranty alert: TV at: City
			// store"; a blank place gives "Warranty alert: TV."
			String notificationString = type + " alert: " + item;
			if (place.trim().equals("")) {
				notificationString += ".";
			} else {
				notificationString += " at: " + place;
			}
			Log.d("MSR", "Notification string: " + notificationString);
			// The item id is the request code, so each item gets its own one-shot intent, which
			// opens the main screen.
			PendingIntent cIntent = PendingIntent.getActivity(context, id, new Intent(context, MyShopRightsMain.class), PendingIntent.FLAG_ONE_SHOT);
			Notification note = new Notification(android.R.drawable.ic_menu_my_calendar, notificationString, System.currentTimeMillis());
			// Change the properties of the alarm here if you want.
			note.setLatestEventInfo(context, "My Shop Rights", notificationString, cIntent);
			// Using the item id as notification id makes a repeat alarm for the same item replace
			// its earlier notification.
			nMgr.notify(id, note);
			c.close();
			// Clear the reminder_alarm flag.
			SQLiteStatement updateStatement = itemsDb.compileStatement("update my_items " + "set reminder_alarm = 'F' " + "where _id = " + id);
			updateStatement.execute();
			updateStatement.close();
			itemsDb.close();
		}
	}

}
