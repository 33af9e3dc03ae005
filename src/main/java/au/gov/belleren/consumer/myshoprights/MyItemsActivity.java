/*
 * Lists stored items newest purchase first, and opens the detail screen or deletes a row from a
 * tap or the long-press menu. It owns the static database handle that other classes share, opened
 * lazily by getItemsDb. refresh reopens the list's cursor on every resume, and onPause closes it,
 * so the adapter holds a live cursor only while the screen is in front.
 */
package au.gov.belleren.consumer.myshoprights;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class MyItemsActivity extends Activity implements AdapterView.OnItemClickListener{
	ListView itemList;
	Cursor currentC;
	/**
	 * Static so that other classes share one connection; nothing in this class closes it.
	 */
	static SQLiteDatabase itemsDb = null;
	
	SQLiteDatabase getItemsDb() {
		if(itemsDb==null) {
			itemsDb = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
		}
		return itemsDb;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_items_layout);
		this.setTitle("My Items");
		itemList = (ListView) findViewById(R.id.list);
		itemList.setOnItemClickListener(this);
		registerForContextMenu(itemList);
	}
	
	public void refresh() {
		if(currentC != null) {
			currentC.close();
		}
		// _id must be selected because SimpleCursorAdapter requires a column of that name.
		currentC = getItemsDb().rawQuery("select _id, item_name, purchase_place from my_items order by purchase_date desc", null);
		// The instructions are hidden once the list has rows, and shown again when it is empty.
		if(currentC.getCount() > 0) {
			((TextView) findViewById(R.id.item_instructions)).setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(R.id.item_instructions)).setVisibility(View.VISIBLE);
		}
		String[] adapterCols = new String[]{ "item_name", "purchase_place" };
		itemList.setAdapter(new SimpleCursorAdapter(this, R.layout.single_item_row, currentC, adapterCols, new int[]{ R.id.item_name, R.id.item_details }));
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
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume calls refresh, which opens a new cursor before the list is used again.
		currentC.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication()); 
		inflater.inflate(R.menu.menu_tabs, menu); 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		if (item.getItemId() == R.id.menu_item_main) {
		   // Finishing first takes this screen off the back stack before the main screen starts.
		   finish();
		   Intent mainIntent = new Intent(this, MyShopRightsMain.class);
		   startActivity(mainIntent);
		} else if (item.getItemId() == R.id.menu_item_my_items) {
		   // Already here
		} else {
		   returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	public void onAddClicked(View v) {
		Intent i = new Intent(this, SingleItemDetailsActivity.class);
		i.putExtra(Globals.ID_STORED_ITEM, -1);
		startActivity(i);
	}
	
	// Generic Methods for use by context menu and generic onClick
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
    	// Positions travel 1-based and are converted back in editItem: the first row, position 0,
    	// becomes 1 and reads adapter item 0.
    	editItem(position+1);
    }
    
    public void editItem(long position) {
    	// getItem returns the adapter's cursor, moved to that row; the list still uses it.
    	Cursor c = (Cursor) itemList.getAdapter().getItem((int)position-1);
    	// Column 0 is _id from the query in refresh.
    	Integer myid = c.getInt(0);
		Intent i = new Intent(this, SingleItemDetailsActivity.class);
		i.putExtra(Globals.ID_STORED_ITEM, myid);
		startActivity(i);
    }
    
    public void deleteItem(long position) {
    	Cursor c = (Cursor) itemList.getAdapter().getItem((int)position-1);
    	Integer myid = c.getInt(0);
    	// This is the adapter's own cursor; refresh replaces it right after the delete.
    	c.close();
    	
    	getItemsDb().execSQL("delete from my_items where _id = "+myid);
    	// Re-querying removes the deleted row and shows the instructions again if the list is now
    	// empty.
    	refresh();
    }
    
    // Long press context menu
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives a 0-based row position; the +1 below matches the 1-based argument of
		// editItem and deleteItem.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean returnVal = true;
		switch (item.getItemId()) {
		case R.id.edit:
			editItem(info.position+1);
			break;
		case R.id.delete:
			deleteItem(info.position+1);
			break;
		default:
			returnVal = super.onContextItemSelected(item);
		}
		return returnVal;
	}
}
