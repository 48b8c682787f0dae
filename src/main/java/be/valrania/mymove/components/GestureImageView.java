/*
 * ImageView subclass that adds no behavior; its only constructor is the one that layout inflation
 * calls with XML attributes.
 */
package be.valrania.mymove.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view type that Animation and FlingAnimation name. Nothing creates one.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
