/*
 * Edits the reminder settings of one stored item and then schedules or cancels a one-shot alarm
 * for it. The screen layout is picked by the detail type in the launch intent. onCreate loads the
 * row named by the id extra through MyItemsActivity's static database handle, so that handle must
 * already be open. It fills the toggle, the days-before spinner, the date field and, for
 * warranties, the year, month and manufacturer fields. Save and onDestroy both run updateDb and
 * then setAlert, so the row is written before the alarm time is computed from the same on-screen
 * values.
 */
package au.gov.belleren.consumer.myshoprights;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public class AlarmDetailsActivity extends Activity {
	EditText fDate;
	Spinner days_before_spinner;
	/**
	 * Labels for the days-before spinner, where index i reads as i+1 days: index 0 is "1 day
	 * before" and index 98 is "99 days before".
	 */
	String[] alert_days;
	Integer id;
	ToggleButton onOffButton;
	/**
	 * Purchase date text from the row, in the locale's short date format; it is the start of the
	 * warranty period.
	 */
	String purchase_date;
	
	/**
	 * The date shown in the date field and offered by the picker; mMonth is 0-based, as in
	 * Calendar.
	 */
	private int mYear; 
	private int mMonth;
	private int mDay;
	
	String detail_type;
	/**
	 * Each label equals its own index, so a spinner position and the number parsed from its item
	 * are the same value.
	 */
	String[] warranty_years = {"0","1","2","3","4","5"};
	String[] warranty_months = {"0","1","2","3","4","5","6","7","8","9","10","11"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		alert_days = new String[99];
		
		for(int i=1;i<100;i++) {
			alert_days[i-1] = i+" day"+( i==1 ? "" : "s")+" before";
		}
		
		id = getIntent().getIntExtra(Globals.ID_STORED_ITEM, -1);
		detail_type = getIntent().getStringExtra(Globals.ID_DETAIL_TYPE);
		if(detail_type.equals("Lay-by")) {
			setContentView(R.layout.alarm_details_layby);
		}
		
		// Only the warranty layout fills years_spinner and months_spinner; for the other types
		// they stay null.
		if(detail_type.equals("Warranty")) {
			setContentView(R.layout.alarm_details_warranty);
			years_spinner = (Spinner) findViewById(R.id.warranty_years);
			years_spinner.setAdapter(new ArrayAdapter<String>(this, 
	                                    android.R.layout.simple_spinner_item, 
	                                    warranty_years));
			
			months_spinner = (Spinner) findViewById(R.id.warranth_months);
			months_spinner.setAdapter(new ArrayAdapter<String>(this, 
		                                    android.R.layout.simple_spinner_item, 
		                                    warranty_months));
		}
		if(detail_type.equals("Gift voucher")) {
			setContentView(R.layout.alarm_details_voucher);
		}
		
		getWindow( ).setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
			);
		
		
		this.setTitle("Alarm Details");

		onOffButton = (ToggleButton) findViewById(R.id.alarm_toggle);
		
		fDate = (EditText) findViewById(R.id.form_date);
		days_before_spinner = (Spinner) findViewById (R.id.days_to_alert_before);
		days_before_spinner.setAdapter(new ArrayAdapter<String>(this, 
                            android.R.layout.simple_spinner_item, 
                            alert_days));

		days_before_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				// ArrayAdapter uses the position as the row id, so this is the 0-based index into
				// alert_days.
				selected_days = (int) rowId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Columns are read by position: 0 days-before index, 1 manufacturer, 2 alarm flag, 3
		// reminder date, 4 purchase date, 5 warranty years, 6 warranty months.
		Cursor c = MyItemsActivity.itemsDb.rawQuery("select reminder_days_before, warranty_manufacturer, reminder_alarm, reminder_date, purchase_date, warranty_years, warranty_months from my_items where _id="+id, null);
		
		c.moveToFirst();
		
		purchase_date = c.getString(4);
		
		String reminder_date = c.getString(3);
		boolean checked = false;
		// The flag is stored as "T" or "F"; a null column throws from toLowerCase, and the toggle
		// stays off.
		try {
			if(c.getString(2).toLowerCase().equals("t")) {
				checked = true;
			} else {
				checked = false;
			}
		} catch (NullPointerException e) {
			
		}
		onOffButton.setChecked(checked);
		// The stored value is the spinner index that updateDb wrote, so it restores the same
		// label; the listener above then copies it into selected_days.
		days_before_spinner.setSelection(c.getInt(0));
		
		// With no stored date, or one that does not parse, the picker starts at today.
		if((reminder_date==null) || (reminder_date.equals(""))) {
			Calendar currentCalendar = Calendar.getInstance();
			mYear = currentCalendar.get(Calendar.YEAR);
			mMonth = currentCalendar.get(Calendar.MONTH);
			mDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
			
		} else {
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
			Date tempDate = new Date();
			try {
				tempDate = dateFormat.parse(reminder_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Date.getYear counts years since 1900 and getMonth is 0-based, which matches what
			// DatePickerDialog expects.
			mYear = tempDate.getYear()+1900;
			mMonth = tempDate.getMonth();
			mDay = tempDate.getDate();
		}
		
		setDateFieldText();
		
		if(detail_type.equals("Warranty")) {
			// Stored years and months equal the label positions, so a stored 2 selects position 2.
			int y = c.getInt(5);
			int m = c.getInt(6);
			years_spinner.setSelection(y);
			months_spinner.setSelection(m);
			((EditText) findViewById(R.id.form_manufacturer)).setText(c.getString(1));
		}
		c.close();
		
	}

	public void onDateFieldClicked(View v) {
		// Id 0 is the only id that onCreateDialog builds a dialog for.
		showDialog(0);
	}
	
	@Override
	public void onBackPressed() {
        // Finishing from here still reaches onDestroy, which saves the row and resets the alarm.
        new AlertDialog.Builder(this)
        .setTitle("My Shop Rights")
        .setMessage("Are you sure you want to go back?")
        
        .setNegativeButton("NO", null)

        .setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AlarmDetailsActivity.this.finish();
            }

        }).show();
	}
	
	/**
	 * 0-based index of the chosen days-before label, set by the spinner listener and read by
	 * setAlert and updateDb.
	 */
	int selected_days;
	
	void setAlert() {
		AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.putExtra(Globals.ID_STORED_ITEM, id);
		// The request code is the item id, and BootReceiver builds the same intent with the same
		// code, so each place replaces or cancels the alarm the other set for that item.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), id , intent, PendingIntent.FLAG_ONE_SHOT);
		Boolean alarmToggle = onOffButton.isChecked();
		if(!alarmToggle) {
			// If alarm is off, just cancel any existing alarms
			aManager.cancel(pi);
		} else {
			Date tempDate;
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
			// Warranty alarms count back from the computed end of the warranty; the other types
			// count back from the date in the date field.
			if(detail_type.equals("Warranty")) {
				int y = years_spinner.getSelectedItemPosition();
				int m = months_spinner.getSelectedItemPosition();
				
				// Purchase and reminder dates are parsed with the locale's short date format they are
				// stored in.
				Date purchaseDate = dateFormat.parse(purchase_date, new ParsePosition(0));
				long millis = purchaseDate.getTime();
				// Warranty end approximated with 30-day months and 365-day years
				millis += m*30*Globals.ONE_DAY;
				// For 1 year and 6 months this adds 6*30 + 365 = 545 days to the purchase time.
				millis += y*365*Globals.ONE_DAY;
				tempDate = new Date(millis);
			} else {
				String reminderDate = fDate.getText().toString();
				tempDate = dateFormat.parse(reminderDate, new ParsePosition(0));
			}
			
			// Index 2 means "3 days before", so the alarm fires 3 * 86,400,000 ms before midnight
			// of the target day.
			long alertInMillis = (selected_days+1)*Globals.ONE_DAY;
			
			long targetAlertTime = tempDate.getTime()-alertInMillis;
			
			// RTC is wall-clock time and does not wake the device; a time already past fires at
			// once.
			aManager.set(AlarmManager.RTC, targetAlertTime, pi);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving here as well means leaving by any route stores the screen's values before the
		// alarm is recomputed.
		updateDb();
		setAlert();
	}
	
	void updateDb() {
		String manufacturer = "";
		Boolean alarmToggle = ((ToggleButton) findViewById(R.id.alarm_toggle)).isChecked();
		String reminderDate = "";
		if(fDate != null) {
			// The date field's text is the stored reminder date; it stays empty if the layout has
			// no form_date field.
			reminderDate = fDate.getText().toString();
		}
		int y = 0;
		int m = 0;
		if(detail_type.equals("Warranty")) {
			manufacturer = ((EditText) findViewById(R.id.form_manufacturer)).getText().toString().trim();
			// Parsing the label gives the same number as its position, which the restore in
			// onCreate relies on.
			y = Integer.parseInt((String) years_spinner.getSelectedItem());
			m = Integer.parseInt((String) months_spinner.getSelectedItem());
		}
		String qry = "update my_items set " +
				"reminder_days_before = ?, " +
				"warranty_manufacturer = ?, " +
				"reminder_alarm = ?, " +
				"reminder_date = ?, " +
				"warranty_years = ?, " +
				"warranty_months = ? " +
				"where _id = ?";

		SQLiteStatement updateStatement = MyItemsActivity.itemsDb.compileStatement(qry);
		updateStatement.bindLong(1, selected_days);
		updateStatement.bindString(2, manufacturer);
		// Written as "T" or "F", which is the form onCreate and BootReceiver's 'T' filter read
		// back.
		updateStatement.bindString(3, alarmToggle ? "T" : "F");
		updateStatement.bindString(4, reminderDate);
		updateStatement.bindLong(5, y);
		updateStatement.bindLong(6, m);
		updateStatement.bindLong(7, id);
		updateStatement.execute();
		updateStatement.close();
	}
	
	public void onSaveClicked(View v) {
		updateDb();
		setAlert();
		finish();
	}
	
	private OnDateSetListener mDateSetListener =
		new OnDateSetListener() {
			// Runs when the picker is confirmed; the field text it sets is what updateDb stores
			// and what setAlert parses.
			public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				setDateFieldText();
			}
		};
		
		Spinner years_spinner = null;
		Spinner months_spinner = null;

	
	/** Create a new dialog for date picker */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog d;
		switch (dialogId) {
		case 0:
			// The activity keeps a managed dialog once built, so this runs only on the first
			// showDialog(0); later openings reuse the picker with the date last set in it.
			d = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			d = null;
			break;
		}
		return d;
	}

	/** Shows the selected date in the date field, in the locale's date format */
	private void setDateFieldText() {
		// Local midnight of the chosen day; this constructor takes years since 1900 and a 0-based
		// month.
		Date d = new Date(mYear - 1900, mMonth, mDay);
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		String dateAsString = dateFormat.format(d);
		if (fDate != null) {
			fDate.setText(dateAsString);
		}
	}
}
