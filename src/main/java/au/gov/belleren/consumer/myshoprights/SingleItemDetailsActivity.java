package au.gov.belleren.consumer.myshoprights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Add/edit screen for one my_items row. An id of -1 means the row is not yet saved. The first
 * insertOrUpdateRow call assigns the id, and later calls update that row.
 */
public class SingleItemDetailsActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Last known spinner position. The spinner fires its listener when it is
	 * set up on page load; together with setting_up_spinner this keeps that
	 * from launching the detail activity.
	 */
	static long storedposition = -1;
	EditText fDate;
	EditText fItemName;
	EditText fStoreName;
	EditText fCost;
	Integer id;
	Spinner reminderSpinner;
	Boolean setting_up_spinner;
	Button editReminderButton;
	TextView reminderAsText;

	String path = "";

	/**
	 * The spinner fires onItemSelected once on load. setting_up_spinner makes that first call only
	 * record the position instead of saving and opening AlarmDetailsActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting_up_spinner = true;
		setContentView(R.layout.single_item_details);
		this.setTitle("Edit Item");
		// Need to use some underhanded trickery to hide keyboard on startup:
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = getIntent();
		// With no extra, the id falls back to the saved state. On a fresh launch
		// savedInstanceState is null, the NullPointerException is caught, and id stays -1.
		id = intent.getIntExtra(Globals.ID_STORED_ITEM, -1);
		if (id == -1) {
			try {
				this.id = savedInstanceState.getInt("id");
			} catch (NullPointerException e) {
				// Nothing to do here.
			}
		}
		this.fDate = (EditText)findViewById(R.id.form_date);
		this.fItemName = (EditText)findViewById(R.id.form_itemname);
		this.fStoreName = (EditText)findViewById(R.id.form_storename);
		this.fCost = (EditText)findViewById(R.id.form_cost);
		this.reminderSpinner = (Spinner)findViewById(R.id.reminder_spinner);
		this.editReminderButton = (Button)findViewById(R.id.edit_reminder);
		this.reminderAsText = (TextView)findViewById(R.id.reminder_as_text);
		if (id > -1) {
			// If this is an edit, go to the detail record and get the stored data
			Cursor c = MyItemsActivity.itemsDb.rawQuery("select item_name, purchase_place, cost, reminder_type, purchase_date, image_path from my_items where " + "_id=" + id, null);
			c.moveToFirst();
			this.fItemName.setText(c.getString(0));
			this.fStoreName.setText(c.getString(1));
			String cost = c.getString(2);
			if (cost == "") {
				this.fCost.setText("");
			} else {
				this.fCost.setText(cost);
			}
			String reminder_type = c.getString(3);
			String[] tempArray = getResources().getStringArray(R.array.reminder_types);
			for (int i = 0; i < tempArray.length; i++) {
				if (tempArray[i].equals(reminder_type)) {
					// Re-armed because setSelection triggers a later onItemSelected, which must
					// only record the position.
					setting_up_spinner = true;
					this.reminderSpinner.setSelection(i);
				}
			}
			// Runs after the selection is set, so it reads the stored reminder type.
			setReminderText();
			String purchase_date = c.getString(4);
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
			Date tempDate = new Date();
			try {
				// purchase_date is stored as text in the locale's short date format (see
				// setDateFieldText), so it is parsed back with that same format. A date that does
				// not parse shows as today, as for a new item.
				tempDate = dateFormat.parse(purchase_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			this.fDate.setText(dateFormat.format(tempDate));
			// getYear counts from 1900 and getMonth from 0, matching what DatePickerDialog expects
			// once 1900 is added back.
			this.mYear = 1900 + tempDate.getYear();
			this.mMonth = tempDate.getMonth();
			this.mDay = tempDate.getDate();
			this.path = c.getString(5);
			c.close();

		} else {
			// Get the current date and show it:
			Calendar currentCalendar = Calendar.getInstance();
			this.mYear = currentCalendar.get(Calendar.YEAR);
			this.mMonth = currentCalendar.get(Calendar.MONTH);
			this.mDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
			setDateFieldText();
		}

		// Attached after the initial selection, so the first callback sees setting_up_spinner
		// still true.
		if (this.reminderSpinner.getOnItemSelectedListener() != this) {
			this.reminderSpinner.setOnItemSelectedListener(this);
		}
		// Handle any stored state.
		try {
			// A saved path overrides the one read from the row, keeping a photo taken before
			// recreation. An absent key yields null, which is handled below.
			this.path = savedInstanceState.getString("path");
		} catch (NullPointerException e) {
			// Nothing to do here.
		}

		// Does the record have a photo? If so, show it!
		if (this.path != null && !this.path.equals("")) {
			handlePhoto();
		} else {
			// Normalised to "" because insertOrUpdateRow binds the path with bindString.
			this.path = "";
		}

	}

	/**
	 * Uses fields (mYear, mMonth, mDay) to set the date field.
	 */
	private void setDateFieldText() {
		// The Date constructor takes the year minus 1900 and a 0-based month, the same convention
		// as mMonth from Calendar and DatePicker.
		Date d = new Date(this.mYear - 1900, this.mMonth, this.mDay);
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		String dateAsString = dateFormat.format(d);
		this.fDate.setText(dateAsString);
	}

	/**
	 * onClick for the date field.
	 * 
	 * @param v
	 */
	public void onDateFieldClicked(View v) {
		// Dialog id 0 is the date picker built in onCreateDialog.
		showDialog(0);
	}

	/**
	 * Stores the date chosen in the date picker and updates the date field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			SingleItemDetailsActivity.this.mYear = year;
			SingleItemDetailsActivity.this.mMonth = monthOfYear;
			SingleItemDetailsActivity.this.mDay = dayOfMonth;
			setDateFieldText();
		}
	};

	/**
	 * Local date picker fields (see mDateSetListener).
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Boilerplate "I've just been clicked crud".
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Seeded from the current fields, so the picker opens on the date shown.
			dialog = new DatePickerDialog(this, this.mDateSetListener, this.mYear, this.mMonth, this.mDay);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("My Shop Rights").setMessage("Are you sure you want to go back?").setNegativeButton("NO", null).setPositiveButton("YES", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			SingleItemDetailsActivity.this.finish();
		}
		}).show();
	}

	/**
	 * Method that's run when we do any changes - final or not - to ensure
	 * that the item is put into the database.
	 * 
	 * @return database record ID for paramaterisation.
	 */
	public int insertOrUpdateRow() {
		// Every column is bound as text. An empty cost is stored as "0", and the current photo
		// path is written too.
		String item_name = fItemName.getText().toString().trim();
		String purchase_date = fDate.getText().toString().trim();
		String store_name = fStoreName.getText().toString().trim();
		String cost = this.fCost.getText().toString().trim();
		if (cost.equals("")) {
			cost = "0";
		}
		String reminder_type = (String) this.reminderSpinner.getSelectedItem();
		if (this.id == -1) {
			SQLiteStatement insertStatement = MyItemsActivity.itemsDb.compileStatement("insert into my_items (item_name, purchase_place, cost, reminder_type, purchase_date, image_path) " + "values (?, ?, ?, ?, ?, ?)");
			insertStatement.bindString(1, item_name);
			insertStatement.bindString(2, store_name);
			insertStatement.bindString(3, cost);
			insertStatement.bindString(4, reminder_type);
			insertStatement.bindString(5, purchase_date);
			insertStatement.bindString(6, this.path);
			// executeInsert returns the new rowid. Storing it switches later calls to the update
			// branch.
			this.id = (int) insertStatement.executeInsert();
			insertStatement.close();
		} else {
			SQLiteStatement updateStatement = MyItemsActivity.itemsDb.compileStatement("update my_items " + "set item_name = ?, purchase_place = ?, cost = ?, reminder_type = ?, " + "purchase_date = ?, image_path = ? " + "where _id = ?");
			updateStatement.bindString(1, item_name);
			updateStatement.bindString(2, store_name);
			updateStatement.bindString(3, cost);
			updateStatement.bindString(4, reminder_type);
			updateStatement.bindString(5, purchase_date);
			updateStatement.bindString(6, this.path);
			updateStatement.bindLong(7, this.id);
			updateStatement.execute();
			updateStatement.close();
		}
		return this.id;
	}

	/**
	 * onClick for the save button.  Verifies that the item name has been
	 * filled in, does the insert/update and closes the activity.
	 * 
	 * @param v
	 */
	public void onSaveClicked(View v) {
		if (fItemName.getText().toString().trim().equals("")) {
			new AlertDialog.Builder(this).setTitle("My Shop Rights").setMessage("Please enter an item name.").setNegativeButton("Ok", null).show();
		} else {
			this.id = insertOrUpdateRow();
			finish();
		}
	}

	/**
	 * The row is saved first so AlarmDetailsActivity receives a real _id rather than -1.
	 */
	public void onEditReminder(View v) {
		this.id = insertOrUpdateRow();
		String reminder_type = (String) this.reminderSpinner.getSelectedItem();
		// Launch a dialog, passing in the ID of this alarm.
		Intent detailsIntent = new Intent(this, AlarmDetailsActivity.class);
		detailsIntent.putExtra(Globals.ID_DETAIL_TYPE, reminder_type);
		detailsIntent.putExtra(Globals.ID_STORED_ITEM, this.id);
		startActivity(detailsIntent);
	}

	/**
	 * Every user selection saves the row. AlarmDetailsActivity opens only when the value actually
	 * changed and is not "None".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
		// Yayyy, another almighty hack.  This is a workaround for the fact
		// that the onItemSelected event is fired when a spinner loads up,
		// even though the user didn't select it, so got a little tricksy with
		// storedposition.
		if (this.setting_up_spinner) {
			storedposition = rowId;
			this.setting_up_spinner = false;
		} else {
			this.id = insertOrUpdateRow();
			if (storedposition != rowId) {
				storedposition = rowId;
				String reminder_type = (String) this.reminderSpinner.getSelectedItem();
				setReminderText();
				// "None" must match the entry in the reminder_types array.
				if (reminder_type.equals("None")) {
					// Nothing to do
				} else {
					// Launch a dialog, passing in the ID of this alarm.
					Intent detailsIntent = new Intent(this, AlarmDetailsActivity.class);
					detailsIntent.putExtra(Globals.ID_DETAIL_TYPE, reminder_type);
					detailsIntent.putExtra(Globals.ID_STORED_ITEM, this.id);
					startActivity(detailsIntent);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do in this case.
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If we're returning after editing a reminder, update the text:
		setReminderText();
	}

	/**
	 * Google analytics goodness.
	 */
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

	/**
	 * Grabs the current reminder_type from the spinner and either disables the
	 * reminder text and button (if none) or enables them and sets the text to
	 * that of the saved reminder.
	 */
	void setReminderText() {
		// The summary text is filled only once the row has an id.
		String reminder_type = (String) this.reminderSpinner.getSelectedItem();
		if (reminder_type.equals("None")) {
			this.editReminderButton.setEnabled(false);
			this.reminderAsText.setText("");
			this.reminderAsText.setVisibility(View.INVISIBLE);
		} else {
			this.editReminderButton.setEnabled(true);
			if (id != -1) {
				// Only if the record has been saved.
				this.reminderAsText.setVisibility(View.VISIBLE);
				Cursor c = MyItemsActivity.itemsDb.rawQuery("select reminder_days_before, warranty_manufacturer, reminder_alarm, reminder_date, purchase_date, warranty_years, warranty_months from my_items where " + "_id=" + id, null);
				c.moveToFirst();
				String firstReminderTextLine = "";
				if (reminder_type.equals("Lay-by")) {
					// reminder_date holds the lay-by pick-up date and also the gift voucher
					// expiry.
					firstReminderTextLine = "Pick up date: " + c.getString(3) + "\n";
				}
				if (reminder_type.equals("Warranty")) {
					String y = c.getString(5);
					if (y == null) {
						y = "0";
					}
					String m = c.getString(6);
					if (m == null) {
						m = "0";
					}
					String manufacturer = c.getString(1);
					if (manufacturer == null) {
						manufacturer = "";
					}
					firstReminderTextLine = "Warranty length: " + y + " years, " + m + " months.\n" + "Manufacturer: " + manufacturer + "\n";
				}
				if (reminder_type.equals("Gift voucher")) {
					firstReminderTextLine = "Expires: " + c.getString(3) + "\n";
				}
				boolean isOn = false;
				try {
					// Only 't' or 'T' counts as on. A null value or anything else shows "Alarm:
					// Off".
					isOn = c.getString(2).toLowerCase().equals("t");
				} catch (NullPointerException npe) {
					isOn = false;
				}
				String alarmOnOffString = "Alarm: " + (isOn ? "On" : "Off") + "\n";
				String compositeString = firstReminderTextLine + alarmOnOffString;
				c.close();
				this.reminderAsText.setText(compositeString);
			}
		}
	}

	/**
	 * Handles a photo from a call to the camera. It *assumes* that there is a
	 * valid photo attached to the path.
	 */
	protected void handlePhoto() {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height, about 1/16 of the pixels. For example,
		// 2048x1536 becomes 512x384.
		options.inSampleSize = 4;
		Bitmap bitmap = BitmapFactory.decodeFile(this.path, options);
		ImageView image = (ImageView)findViewById(R.id.image_thumb);
		image.setImageBitmap(bitmap);
	}

	/**
	 * Handler for tapping on a thumbnail. Launches the expanded image.
	 * 
	 * @param v
	 */
	public void onImageClicked(View v) {
		if (this.path != null && !this.path.equals("")) {
			Intent zoomImageIntent = new Intent(getBaseContext(), ReceiptZoomActivity.class);
			zoomImageIntent.putExtra(Globals.ID_IMAGE_FILENAME, this.path);
			startActivity(zoomImageIntent);
		}
	}

	/**
	 * Calls handlePhoto() when we get the result from the camera indicating
	 * that the camera is finished.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 matches the request code used in onCameraButtonClicked.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			handlePhoto();
		}
	}

	/**
	 * Fires the camera. We need the ID saved, so this actually calls
	 * insertOrUpdateRow() first. We should also, if the file actually
	 * exists and is not this item's photo, delete the file. Finally
	 * we get the resources and start 'er up.
	 * 
	 * @param v
	 */
	public void onCameraButtonClicked(View v) {
		// The row is saved first so the file name carries the real id, e.g. id 7 gives MSR7.jpg in
		// external storage. An earlier file with that name is deleted before the camera writes,
		// unless it is this item's photo, which stays if the camera is cancelled.
		this.id = insertOrUpdateRow();
		String photo = this.path;
		this.path = Environment.getExternalStorageDirectory() + "/MSR" + id + ".jpg";
		File file = new File(this.path);
		if (file.exists() && !this.path.equals(photo)) {
			file.delete();
		}
		Uri outputFileUri = Uri.fromFile(file);
		System.gc();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore an unsaved id and a photo path after recreation.
		outState.putInt("id", this.id);
		outState.putString("path", this.path);
	}

}
