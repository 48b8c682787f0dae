/*
 * Shows the details of a parking place in a question-style dialog built on DialogQuestionBase. The
 * constructor passes the layout and its OK button id to the base class. initWidgetFromView fills
 * each view from the fragment arguments, using the KEY_ constants as bundle keys. A view or
 * argument that is absent is skipped.
 */
package be.valrania.mymove.widget;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import be.valrania.mymove.adapter.ImageAdapter;

import fr.europcar.tomycar.R;

import java.util.ArrayList;

public class DialogParking extends DialogQuestionBase {

	/**
	 * Bundle keys the caller must use when putting values into the dialog's arguments.
	 */
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_FLOOR = "floor";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_WITHBORDER = "withborder";
	public static final String KEY_WITHELECTRICVEHICLELOADER = "withElectricVehicleLoader";
	public static final String KEY_PHOTOS = "photos";
	public static final String KEY_NAME = "name";
	
	public DialogParking() {
		super(R.layout.dialog_parking, R.id.button_parking_ok);
	}


	@Override
	public void initWidgetFromView(View v) {
		// The base class's setup runs before the parking fields are filled.
		super.initWidgetFromView(v);

		ViewPager view_pager = (ViewPager) v.findViewById(R.id.parking_photo_gallery);
		TextView view_name = (TextView) v.findViewById(R.id.parking_name);
		TextView view_floor = (TextView) v.findViewById(R.id.parking_floor);
		TextView view_number = (TextView) v.findViewById(R.id.parking_number);
		TextView view_withborder = (TextView) v.findViewById(R.id.parking_withborder);
		TextView view_withelectricvehicleloader = (TextView) v.findViewById(R.id.parking_withelectricvehicleloader);
		TextView view_description = (TextView) v.findViewById(R.id.parking_description);
		View view_label_description = v.findViewById(R.id.parking_label_description);

		Bundle arguments = getArguments();
		if (arguments != null) {
			if (view_name != null && arguments.containsKey(KEY_NAME)) {
				view_name.setText(arguments.getString(KEY_NAME));
			}

			if (view_floor != null && arguments.containsKey(KEY_FLOOR)) {
				view_floor.setText(arguments.getString(KEY_FLOOR));
			}

			if (view_number != null && arguments.containsKey(KEY_NUMBER)) {
				view_number.setText(arguments.getString(KEY_NUMBER));
			}

			if (view_description != null && arguments.containsKey(KEY_DESCRIPTION)) {
				String description = arguments.getString(KEY_DESCRIPTION);
				// An empty description hides both the text and its label, so no empty heading is
				// left showing.
				if (description.length() > 0) {
					view_description.setText(description);
				} else {
					view_description.setVisibility(View.GONE);
					view_label_description.setVisibility(View.GONE);
				}
			}

			if (view_pager != null && arguments.containsKey(KEY_PHOTOS)) {
				// The photos argument must hold a serializable ArrayList. It is handed raw to the
				// gallery adapter with the current activity.
				ImageAdapter adapter = new ImageAdapter((ArrayList) arguments.getSerializable(KEY_PHOTOS),getActivity());
				view_pager.setAdapter(adapter);
			}
		}
	}
}
