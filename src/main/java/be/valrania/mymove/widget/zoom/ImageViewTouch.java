/*
 * The shown picture is the product of two matrices. mBaseMatrix fits the picture to the view and
 * is recomputed on layout or a new bitmap. mSuppMatrix collects the user's pinches and drags.
 * Every change goes through applyMatrix, which first corrects mSuppMatrix so the picture stays
 * within bounds and then shows base followed by supplementary. The touch handler feeds each event
 * to the scale detector first and to the drag detector only when no pinch is running.
 */
package be.valrania.mymove.widget.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is first fitted to the view, then zoomed with two fingers (up to
 * MAX_ZOOM times the fitted size) and dragged with one. The picture never leaves the view: a side
 * smaller than the view is centred, a larger one always covers it.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/** Fits the picture to the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and drag, in view coordinates. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Rebuilt from the other two each time, never edited on its own.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array for getZoom, reused on every call.
	 */
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image matrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new ScrollListener());
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new picture starts unzoomed and undragged.
		mSuppMatrix.reset();
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitImage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Does nothing until the view is laid out and has a picture; onLayout calls it again then.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio: a 400x200 picture in a 200x200 view is scaled by 0.5 to
		// 200x100 and shifted down by 50.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	private float getZoom() {
		mSuppMatrix.getValues(mValues);
		// Only uniform scales and translations reach mSuppMatrix, so the X scale is the zoom
		// factor, and it is 1 after a reset.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture back within bounds, then shows it.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDisplayMatrix.mapRect(rect);
		// The shift is computed on the combined rectangle but applied to mSuppMatrix, so it lasts
		// through later gestures; the display matrix is then rebuilt with it.
		mSuppMatrix.postTranslate(delta(rect.left, rect.right, getWidth()), delta(rect.top, rect.bottom, getHeight()));

		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	/**
	 * The shift along one axis that centres a side shorter than the view, or closes a gap at
	 * either edge of a longer one.
	 */
	private static float delta(float start, float end, int size) {
		if (end - start <= size) {
			// Example: view size 200, picture spanning 10 to 110 gives (200-100)/2-10 = 40, which
			// moves it to 50 to 150.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			// The picture is longer than the view with a gap on the left, so its start is pulled
			// back to 0.
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float zoom = getZoom();
			// Clamped to 1 to MAX_ZOOM: a zoom of 3.5 with a factor of 1.5 aims at 5.25, which is
			// held at 4, so the matrix is scaled by 4/3.5 about the fingers' focus.
			float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
			mSuppMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
			applyMatrix();
			return true;
		}
	}

	private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The distances are the previous position minus the current one, so negating them
			// moves the picture with the finger.
			mSuppMatrix.postTranslate(-distanceX, -distanceY);
			applyMatrix();
			return true;
		}
	}
}
