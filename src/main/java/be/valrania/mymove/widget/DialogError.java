/*
 * Shows a plain error dialog with a title and message taken from string resource ids. The ids come
 * from the constructors and are saved into the instance state, so a re-created dialog shows the
 * same texts. The one-argument form uses the default error title.
 */
package be.valrania.mymove.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.europcar.tomycar.R;

@SuppressLint("ValidFragment")
public class DialogError extends DialogFragment {

	/**
	 * String resource ids for the texts. They stay 0 if the empty constructor is used and no saved
	 * state exists.
	 */
	int errorTitleID;
	int errorMessageID;

	public DialogError() {

	}

	public DialogError(int errorMessageID) {
		this(R.string.dialog_error_title, errorMessageID);
	}

	public DialogError(int titleID, int errorMessageID) {
		setStyle(STYLE_NO_TITLE, 0);
		this.errorTitleID = titleID;
		this.errorMessageID = errorMessageID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A dialog the system re-creates with the empty constructor takes its texts from its saved
		// state.
		if (savedInstanceState != null) {
			errorTitleID = savedInstanceState.getInt("errorTitleID");
			errorMessageID = savedInstanceState.getInt("errorMessageID");
		}
		View v = inflater.inflate(R.layout.dialog_error, container, false);

		TextView title = (TextView) v.findViewById(R.id.dialog_error_title);
		title.setText(errorTitleID);

		TextView tv = (TextView) v.findViewById(R.id.error_message_id);
		tv.setText(errorMessageID);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones read back in onCreateView.
		outState.putInt("errorTitleID", errorTitleID);
		outState.putInt("errorMessageID", errorMessageID);
	}

}
