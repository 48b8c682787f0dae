/*
 * Builds the presentation page of the check dialog, choosing pick-up or put-back texts from the
 * stage. In the checking-in stages the validate button sends an unlock command before advancing;
 * in any other stage it only advances.
 */
package be.valrania.mymove.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

public class CheckPresentationPage {

	private DialogChecks dialog;

	public CheckPresentationPage(DialogChecks dialog) {
		this.dialog = dialog;
	}

	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.dialog_check_page_presentation, null);

		// Graphical description of the steps
		Button btnValidate = (Button) v.findViewById(R.id.btn_validate);
		TextView title = (TextView) v.findViewById(R.id.dialog_check_title);
		TextView info = (TextView) v.findViewById(R.id.dialog_check_info);

		// Graphical description of the steps
		KeyzeeKeyStage stage = dialog.getStage();
		// The validate action differs between the branches, so each branch installs its own
		// listener.
		if (stage == KeyzeeKeyStage.NEED_CHECKING_IN
				|| stage == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
			title.setText(R.string.dialog_pick_up_presentation_title);
			info.setText(R.string.dialog_pick_up_presentation_info);
			btnValidate.setText(R.string.dialog_pick_up_presentation_btn);

			//Click listener
			btnValidate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlock is requested first and the dialog advances right after; this handler
					// checks no result of doCommand before calling nextStep.
					dialog.doCommand(KeyzeeKeyFunction.UNLOCK);
					dialog.nextStep();
				}
			});
		} else {
			title.setText(R.string.dialog_put_back_presentation_title);
			info.setText(R.string.dialog_put_back_presentation_info);
			btnValidate.setText(R.string.dialog_put_back_presentation_btn);

			//Click listener
			btnValidate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.nextStep();
				}
			});
		}

		return v;
	}

}
