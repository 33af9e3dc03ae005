package au.gov.belleren.consumer.myshoprights;

public class Globals {
	public static final String WEB_URL = "file:///android_asset/Web/index.html";
	// For passing around the item from the db
	public static final String ID_STORED_ITEM = "au.gov.belleren.consumer.myshoprights._ID";
	// For individual item details to pass between the items screen and the detail screen
	public static final String ID_DETAIL_TYPE = "au.gov.belleren.consumer.myshoprights._ALARM_DETAIL_TYPE";
	
	public static final String ID_IMAGE_FILENAME = "au.gov.belleren.consumer.myshoprights._IMAGE_FILENAME";
	
	// One day in milliseconds
	public static final long ONE_DAY = 1000*60*60*24;
}
