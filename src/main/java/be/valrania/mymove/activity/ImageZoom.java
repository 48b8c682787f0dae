/*
 * Shows one cached image in a zoomable ImageViewTouch, given its cache key as an intent extra. The
 * screen closes itself when no key or no cached bitmap is found.
 */
package be.valrania.mymove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import be.valrania.mymove.utils.CacheLoader;
import be.valrania.mymove.widget.zoom.ImageViewTouch;

import fr.europcar.tomycar.R;

public class ImageZoom extends Activity {

	private static final String KEY_PATH_IMAGE = "KEY_PATH_IMAGE";
	
	private ImageViewTouch mImageView;

	public static Intent initImageZoom(Context context, String pathImage) {
		Intent intent = new Intent().setClass(context, ImageZoom.class);
		// A null path leaves the extra out, so onCreate finds no key and finishes.
		if (pathImage != null) {
			intent = intent.putExtra(KEY_PATH_IMAGE, pathImage);
		}
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.l_image_zoom);

		mImageView = (ImageViewTouch) findViewById(R.id.image);

		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null && !bundle.isEmpty()) {
			String url = bundle.getString(KEY_PATH_IMAGE);
			Bitmap bmp = CacheLoader.getImagesStore(getApplicationContext(), url);
			if (bmp != null) {
				mImageView.setImageBitmap(bmp);
			} else {
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Finds the view again whenever setContentView replaces the content.
		mImageView = (ImageViewTouch) findViewById(R.id.image);
	}
}
