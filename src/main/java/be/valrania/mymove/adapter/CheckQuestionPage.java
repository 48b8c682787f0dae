/*
 * Builds the question page of the check dialog, where two checkboxes confirm that the document and
 * the charger are present. Unticking an enabled box adds the matching marker damage to the dialog,
 * and ticking it removes the marker again. When the dialog's existing or new damages already hold
 * a matching entry, the box is disabled and unticked so the marker is not added twice.
 * CheckDamagePage also uses the two static markers to keep these entries out of its gallery.
 */
package be.valrania.mymove.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

public class CheckQuestionPage {

	/**
	 * Fixed marker damages; entries are compared to them with isLike, here and in CheckDamagePage.
	 */
	final public static KeyzeeDamage charger 	= new KeyzeeDamage(1l, 1l, 45l, 2l);
	final public static KeyzeeDamage document 	= new KeyzeeDamage(1l, 1l, 44l, 2l);

	private DialogChecks dialog;

	public CheckQuestionPage(DialogChecks dialog) {
		this.dialog = dialog;
	}

	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.dialog_check_page_question, null);

		// Graphical description of the steps
		Button btnValidate = (Button) v.findViewById(R.id.btn_validate);
		TextView title = (TextView) v.findViewById(R.id.dialog_check_title);
		TextView info = (TextView) v.findViewById(R.id.dialog_check_info);

		// Graphical description of the steps
		KeyzeeKeyStage stage = dialog.getStage();
		if (stage == KeyzeeKeyStage.NEED_CHECKING_IN
				|| stage == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
			title.setText(R.string.dialog_pick_up_question_title);
			info.setText(R.string.dialog_pick_up_question_info);
			btnValidate.setText(R.string.dialog_pick_up_question_btn);
		} else {
			title.setText(R.string.dialog_put_back_question_title);
			info.setText(R.string.dialog_put_back_question_info);
			btnValidate.setText(R.string.dialog_put_back_question_btn);
		}

		btnValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.nextStep();
			}
		});

		final CheckBox checkDocument = (CheckBox) v
				.findViewById(R.id.check_reservation_check_document);
		checkDocument
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							dialog.removeDamage(document);
						} else if (buttonView.isEnabled()) {
							dialog.addDamage(document);
						}
					}
				});

		final CheckBox checkCharger = (CheckBox) v
				.findViewById(R.id.check_reservation_check_charger);
		checkCharger
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							dialog.removeDamage(charger);
						} else if (buttonView.isEnabled()) {
							dialog.addDamage(charger);
						}
					}
				});

		// Compare existing damages
		for (int i = 0; i < dialog.getExistingDamages().size(); i++) {

			KeyzeeDamage keyzeeDamage = dialog.getExistingDamages().get(i);
			if (keyzeeDamage.isLike(document)) {
				// The box is disabled before it is unticked: if setChecked(false) changes the
				// state, it fires the listener, which then sees a disabled box and adds nothing.
				checkDocument.setEnabled(false);
				checkDocument.setChecked(false);
			} else if (keyzeeDamage.isLike(charger)) {
				checkCharger.setEnabled(false);
				checkCharger.setChecked(false);
			}
		}

		// Compare with new added damages
		for (int i = 0; i < dialog.getNewDamages().size(); i++) {

			// New damages are scanned too, so a marker already added to the dialog also locks its
			// box when this view is built.
			KeyzeeDamage keyzeeDamage = dialog.getNewDamages().get(i);
			if (keyzeeDamage.isLike(document)) {
				checkDocument.setEnabled(false);
				checkDocument.setChecked(false);
			} else if (keyzeeDamage.isLike(charger)) {
				checkCharger.setEnabled(false);
				checkCharger.setChecked(false);
			}
		}

		return v;
	}

}
