/*
 * TextView subclass with the three standard constructors, each ending in init(). init only checks
 * isInEditMode, so the view behaves as a plain TextView.
 */
package be.valrania.mymove.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DinProTextView extends TextView {

	public DinProTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DinProTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DinProTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
		}
	}
	
}
