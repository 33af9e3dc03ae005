/*
 * Creates the single my_items table that the activities and the receiver query, stored as
 * shoprights.db at schema version 1.
 */
package au.gov.belleren.consumer.myshoprights;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "shoprights.db";

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declared types are only SQLite affinities: the flag is written as "T"/"F" text and dates
		// as locale-formatted text.
		db.execSQL("create table my_items (_id integer primary key, " +
				"item_name text, " +
				"purchase_date date, " +
				"purchase_place text, " +
				"cost text, " +
				"reminder_type text, " +
				"reminder_alarm boolean, " +
				"reminder_date date, " +
				"reminder_days_before integer, " +
				"warranty_manufacturer text, " +
				"image_path text, " +
				"warranty_years integer, " +
				"warranty_months integer" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
