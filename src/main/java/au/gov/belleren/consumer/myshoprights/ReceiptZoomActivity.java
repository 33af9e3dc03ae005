/*
 * Shows one receipt photo at full size. onCreate takes the file path from the launching intent,
 * decodes that file and puts the bitmap in the zoom ImageView. onStart and onStop report the
 * screen's start and stop to EasyTracker.
 */
package au.gov.belleren.consumer.myshoprights;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the receipt photo whose path arrives under Globals.ID_IMAGE_FILENAME.
 */
public class ReceiptZoomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_zoom);
		String path = getIntent().getStringExtra(Globals.ID_IMAGE_FILENAME);
		ImageView image = (ImageView) findViewById(R.id.zoom_image);
		// decodeFile returns null for a file it can't decode, and that null is passed straight to
		// the view.
		image.setImageBitmap(BitmapFactory.decodeFile(path));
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
}
