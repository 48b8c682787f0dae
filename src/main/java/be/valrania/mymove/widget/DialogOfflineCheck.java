/*
 * Asks the user to confirm two offline checks, location and operator, before validating. A shared
 * checkbox listener enables the validate button only while both boxes are ticked. Validate reports
 * to the listener and closes; decline or a system cancel tells the listener it was cancelled.
 */
package be.valrania.mymove.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.europcar.tomycar.R;

@SuppressLint("ValidFragment")
public class DialogOfflineCheck extends DialogFragment {

	public interface DialogOfflineCheckListener {
		public void onValidate();

		public void onCancel();
	}
	
	/**
	 * Null after the empty constructor, in which case the buttons just close the dialog.
	 */
	private DialogOfflineCheckListener listener;
	
	public DialogOfflineCheck() {

	}

	public DialogOfflineCheck(DialogOfflineCheckListener listener) {
		setStyle(STYLE_NO_TITLE, 0);
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.offline_check_out, container, false);

		final CheckBox location = (CheckBox) view.findViewById(R.id.check_location);
		final CheckBox operator = (CheckBox) view.findViewById(R.id.check_operator);

		final Button validate = (Button) view.findViewById(R.id.validate_button);
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Fires for either box, so the button follows both: ticking only one leaves it
				// disabled.
				if (location.isChecked() && operator.isChecked()) {
					validate.setEnabled(true);
				} else {
					validate.setEnabled(false);
				}

			}
		};

		location.setOnCheckedChangeListener(checkListener);
		operator.setOnCheckedChangeListener(checkListener);

		Button.OnClickListener validateListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again on click. If not both are ticked, an error dialog opens instead
				// and this dialog stays open.
				if (location.isChecked() && operator.isChecked()) {
					if (listener != null)
						listener.onValidate();
					DialogOfflineCheck.this.dismiss();
				} else {
					DialogError error = new DialogError(R.string.error);
					error.show(getFragmentManager(), "error");
				}
			}
		};

		validate.setOnClickListener(validateListener);
		// Starts disabled because both boxes start unticked.
		validate.setEnabled(false);
		Button decline = (Button) view.findViewById(R.id.decline_button);

		decline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCancel();
				DialogOfflineCheck.this.dismiss();
			}
		});

		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null)
			listener.onCancel();
	}

}
