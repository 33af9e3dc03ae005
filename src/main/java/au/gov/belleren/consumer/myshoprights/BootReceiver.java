/*
 * Re-registers an alarm for each item whose reminder_alarm is 'T', opening its own database
 * connection rather than an activity's. For each row it computes the same time that
 * AlarmDetailsActivity.setAlert computes, using stored column values in place of screen fields. It
 * then sets a one-shot RTC alarm that sends the item id to NotificationReceiver.
 */
package au.gov.belleren.consumer.myshoprights;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	setAlerts(context);
    }

    void setAlerts(Context context) {
    	SQLiteDatabase itemsDb = new DatabaseHelper(context).getWritableDatabase();
    	// Columns by position: 0 id, 1 detail type, 2 flag, 3 years, 4 months, 5 purchase date, 6
    	// reminder date, 7 days-before index.
    	Cursor c = itemsDb.rawQuery("select _id, reminder_type, reminder_alarm, warranty_years, warranty_months, purchase_date, reminder_date, reminder_days_before from my_items where reminder_alarm = 'T'",null);
    	// On an empty result isAfterLast is already true, so the loop body never runs.
    	c.moveToFirst();
    	while(!c.isAfterLast()) {
    		Integer id = Integer.parseInt(c.getString(0));
    		String detail_type = c.getString(1);
    		
    		AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		Intent intent = new Intent(context, NotificationReceiver.class);
    		intent.putExtra(Globals.ID_STORED_ITEM, id);
    		// Same request code and target as in AlarmDetailsActivity, so this replaces any alarm
    		// already set for the item.
    		PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_ONE_SHOT);
    		boolean alarmToggle = false;
    		try {
    			if(c.getString(2).toLowerCase().equals("t")) {
    				alarmToggle = true;
    			} else {
    				alarmToggle = false;
    			}
    		} catch (NullPointerException e) {
    			
    		}

    		if(!alarmToggle) {
    			// If alarm is off, just cancel any existing alarms
    			aManager.cancel(pi);
    		} else {
    			Date tempDate;
    			// The dates are stored in the locale's short date format, so they are parsed with it.
    			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
    			if(detail_type.equals("Warranty")) {
    				int y = Integer.parseInt(c.getString(3));
    				int m = Integer.parseInt(c.getString(4));
    				
    				Date purchaseDate = dateFormat.parse(c.getString(5), new ParsePosition(0));
    				long millis = purchaseDate.getTime();
    				// Warranty end approximated with 30-day months and 365-day years
    				millis += m*30*Globals.ONE_DAY;
    				millis += y*365*Globals.ONE_DAY;
    				tempDate = new Date(millis);
    			} else {
    				String reminderDate = c.getString(6);
    				tempDate = dateFormat.parse(reminderDate, new ParsePosition(0));
    			}
    			
    			// Column 7 is the 0-based spinner index, so a stored 6 gives an alarm 7 days
    			// before the target day.
    			long alertInMillis = (Integer.parseInt(c.getString(7))+1)*Globals.ONE_DAY;
    			
    			long targetAlertTime = tempDate.getTime()-alertInMillis;
    			
    			aManager.set(AlarmManager.RTC, targetAlertTime, pi);
    		}   		

    		c.moveToNext();
    	}
    	c.close();
    	itemsDb.close();
    }
}
