/*
 * Contract for objects that can hand out a Bitmap through getBitmap.
 */
package be.valrania.mymove.widget.zoom;

import android.graphics.Bitmap;

public interface IBitmapDrawable {

	Bitmap getBitmap();
}
