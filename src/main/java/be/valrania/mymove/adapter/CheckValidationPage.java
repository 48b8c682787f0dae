/*
 * Builds the validation page of the check dialog, with stage-dependent title, info and button
 * texts and a validate button that hands control to the dialog's onCheckValidated rather than
 * nextStep.
 */
package be.valrania.mymove.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

public class CheckValidationPage {
	private DialogChecks dialog;

	public CheckValidationPage(DialogChecks dialog) {
		this.dialog = dialog;
	}

	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.dialog_check_page_validate, null);

		// Graphical description of the steps
		Button btnValidate = (Button) v.findViewById(R.id.btn_validate);
		TextView title = (TextView) v.findViewById(R.id.dialog_check_title);
		TextView info = (TextView) v.findViewById(R.id.dialog_check_info);

		// Graphical description of the steps
		KeyzeeKeyStage stage = dialog.getStage();
		// Checking-in stages get the pick-up texts; any other stage gets the put-back texts.
		if (stage == KeyzeeKeyStage.NEED_CHECKING_IN
				|| stage == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
			title.setText(R.string.dialog_pick_up_validation_title);
			info.setText(R.string.dialog_pick_up_validation_info);
			btnValidate.setText(R.string.dialog_pick_up_validation_btn);
		} else {
			title.setText(R.string.dialog_put_back_validation_title);
			info.setText(R.string.dialog_put_back_validation_info);
			btnValidate.setText(R.string.dialog_put_back_validation_btn);
		}

		// click listener
		btnValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other check pages, this button does not call nextStep, so the dialog
				// decides what follows validation.
				dialog.onCheckValidated();
			}
		});

		return v;
	}
}
