/*
 * Lets ViewPager paging be switched off entirely, or limited so that a drag reaches the pager in
 * only one horizontal direction. The flags are plain fields read on every touch event, so a setter
 * takes effect from the next event. With both directions allowed, every event goes straight to
 * ViewPager.
 */
package be.valrania.mymove.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	/**
	 * Touch x recorded on ACTION_DOWN; it is used only while one direction is blocked.
	 */
	private float startDragX;
	private boolean enabled;
	private static final int VELOCITY_SLIDE = 100;

	private boolean slideRightEnabled;
	private boolean slideLeftEnabled;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.enabled = true;
		setSlideLeftEnabled(true);
		setSlideRightEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (this.enabled) {
			float x = event.getX();
			if (!slideRightEnabled || !slideLeftEnabled) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startDragX = x;
					return super.onTouchEvent(event);
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// A drag of more than 100 pixels to the right counts as a left slide (start
					// 200, x 350: 200 < 250). Inside 100 pixels, or on any other action such as
					// cancel, the event is dropped and false is returned.
					if (startDragX < x - VELOCITY_SLIDE) {
						if (slideLeftEnabled) {
							return super.onTouchEvent(event);
						}

					} else if (startDragX > x + VELOCITY_SLIDE) {
						if (slideRightEnabled) {
							return super.onTouchEvent(event);
						}

					}
				}
			} else {
				return super.onTouchEvent(event);
			}

		}

		return false;
	}

	public boolean isPagingEnabled() {
		return this.enabled;
	}

	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSlideLeftEnabled() {
		return slideLeftEnabled;
	}

	public void setSlideLeftEnabled(boolean slideLeftEnabled) {
		this.slideLeftEnabled = slideLeftEnabled;
	}

	public boolean isSlideRightEnabled() {
		return slideRightEnabled;
	}

	public void setSlideRightEnabled(boolean slideRightEnabled) {
		this.slideRightEnabled = slideRightEnabled;
	}

}
