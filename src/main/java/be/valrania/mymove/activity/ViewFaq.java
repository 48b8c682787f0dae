/*
 * Shows one FAQ entry, whose title and content arrive as a Serializable intent extra built by
 * initViewFaq. The content text can be pinch-zoomed between its starting size and 1.75 times that
 * size. A touch listener sends multi-finger events to the scale detector and single-finger events
 * to the view's own handling, so links stay clickable.
 */
package be.valrania.mymove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;

import fr.europcar.tomycar.R;

import java.io.Serializable;

public class ViewFaq extends Activity  {
	public static final String KEY_FAQ = "key_faq";
	
	private KeyzeeFaq mFaq;
	private ScaleGestureDetector scaleGestureDetector;
	private TextView contentFaq;
	private float initialeSize;
	private float maxSize;
	
	public static Intent initViewFaq(Context context, KeyzeeFaq faq){
		Intent intent = new Intent().setClass(context, ViewFaq.class);
		// Cast so the FAQ is stored as a Serializable extra, which init reads back under the same
		// key.
		intent.putExtra(KEY_FAQ, (Serializable)faq);
		return intent;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	
	public void init() {
		scaleGestureDetector = new ScaleGestureDetector(this, new SimpleOnScaleGestureListenerImpl());
			
		mFaq = (KeyzeeFaq)getIntent().getSerializableExtra(KEY_FAQ);
		
		initView();
		
	}

	public class SimpleOnScaleGestureListenerImpl extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float textSize = contentFaq.getTextSize();
            // Text size is in pixels and scaled by the pinch factor, then clamped; e.g. 40 px
            // initial gives a 70 px max, and 60 px times 1.25 = 75 is clamped to 70.
            float zoom = textSize *detector.getScaleFactor();
            if( zoom >= maxSize )
                zoom = maxSize;
            if(zoom <= initialeSize)
            	zoom = initialeSize;
            // Pixel units are given explicitly because getTextSize returns pixels and the default
            // unit of setTextSize is sp.
            contentFaq.setTextSize(TypedValue.COMPLEX_UNIT_PX,zoom);
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {}
	};
	
	
	
	protected void initView(){
		setContentView(R.layout.activity_view_faq);
		TextView titleFaq = (TextView)findViewById(R.id.faq_title);
		if(titleFaq != null && mFaq !=null){
			titleFaq.setText(mFaq.getTitle());
		}
		
		contentFaq = (TextView)findViewById(R.id.faq_content);
		if(contentFaq != null && mFaq !=null){
			contentFaq.setText(mFaq.getContent());
		}
		// The starting size is read after the layout is set and becomes the zoom floor; the
		// ceiling is 1.75 times it.
		initialeSize = contentFaq.getTextSize();
		maxSize = initialeSize*1.75f;
		
		contentFaq.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;
				// Multi-finger gestures are consumed entirely by the scale detector, so they do
				// not also scroll or click links.
				if(event.getPointerCount() > 1 ){
					scaleGestureDetector.onTouchEvent(event);
				} else{
					consumed = v.onTouchEvent(event);
				}
				return consumed;
			}
		});
		// Lets links in the FAQ content respond to taps.
		contentFaq.setMovementMethod(new LinkMovementMethod());
	}
	
	
	
	
	
	
}
