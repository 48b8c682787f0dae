/*
 * Builds the information page of the check dialog, where the user enters a mileage and sets a fuel
 * level on an eight-step seek bar. The stage decides both the wording and the validate action. In
 * the checking-in stages the validate button only reports the values through onPostCheckValidated;
 * in other stages it first calls nextStep and then reports them. Fuel and mileage panels are
 * hidden when the dialog says not to show them, and with the fuel panel hidden the reported fuel
 * stays at its initial 0.
 */
package be.valrania.mymove.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

public class CheckInformationPage {

	/**
	 * One seek bar step as a fraction of a full tank: with 8 steps, 1.0/8 = 0.125.
	 */
	final public static double PRESENTATION_DISPLAY_PERCENT = 1.00 / 8;

	private DialogChecks dialog;

	/**
	 * Fuel level as a whole percent, sent on validation; it stays 0 unless the seek bar moves or
	 * setPercentFuel runs.
	 */
	private int percentFuel;
	private EditText kilometers;

	private SeekBar seekBar;
	private TextView energyPercentLabel;

	public CheckInformationPage(DialogChecks dialog) {
		this.dialog = dialog;
	}

	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.dialog_check_page_information, null);
		Button btnValidate = (Button) v.findViewById(R.id.btn_validate);
		TextView title = (TextView) v.findViewById(R.id.dialog_check_title);
		TextView info = (TextView) v.findViewById(R.id.dialog_check_info);

		// Graphical description of the steps
		KeyzeeKeyStage stage = dialog.getStage();
		if (stage == KeyzeeKeyStage.NEED_CHECKING_IN
				|| stage == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
			title.setText(R.string.dialog_pick_up_information_title);
			info.setText(R.string.dialog_pick_up_information_info);
			btnValidate.setText(R.string.dialog_pick_up_information_btn);

			// click listener
			btnValidate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field reports 0 km; otherwise the text is parsed as an int.
					dialog.onPostCheckValidated(
							percentFuel,
							kilometers.getText().length() == 0 ? 0 : Integer
									.valueOf(kilometers.getText().toString()));
				}
			});
		} else {
			title.setText(R.string.dialog_put_back_information_title);
			info.setText(R.string.dialog_put_back_information_info);
			btnValidate.setText(R.string.dialog_put_back_information_btn);

			// click listener
			btnValidate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.nextStep();
					dialog.onPostCheckValidated(
							percentFuel,
							kilometers.getText().length() == 0 ? 0 : Integer
									.valueOf(kilometers.getText().toString()));
				}
			});
		}

		// Info on km
		kilometers = (EditText) v.findViewById(R.id.dialog_check_information_km);

		// Energy info
		energyPercentLabel = (TextView) v.findViewById(R.id.dialog_check_information_fuel_percent);
		if (!dialog.isShowFuel()) {
			v.findViewById(R.id.dialog_check_information_fuel_panel).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) v.findViewById(R.id.dialog_check_information_energy_type);
			// Unmatched energy types fall back to the hybrid label, the same text as HYBRID.
			switch (dialog.getVehicleEnergy()) {
			case GASOLINE:
				tv.setText(R.string.dialog_information_gasoline);
				break;
			case DIESEL:
				tv.setText(R.string.dialog_information_diesel);
				break;
			case ELECTRIC:
				tv.setText(R.string.dialog_information_electric);
				break;
			case HYBRID:
				tv.setText(R.string.dialog_information_hybrid);
				break;
			case CNG:
				tv.setText(R.string.dialog_information_cng);
				break;
			default:
				tv.setText(R.string.dialog_information_hybrid);
				break;
			}
			
			seekBar = (SeekBar) v.findViewById(R.id.dialog_check_information_fuel_seek);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Nothing yet
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Nothing yet
				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,
						boolean fromUser) {
					// Each progress change recomputes the percent by truncation, e.g. 3 steps
					// gives (int)(3 × 0.125 × 100) = 37 and 8 steps gives 100. The label is set to
					// progress over max, such as 3/8.
					setPercentFuel(progress);
				}
			});
			// The max must stay 8 to match PRESENTATION_DISPLAY_PERCENT, and it is set before
			// setPercentFuel(0) so the label starts as 0/8.
			seekBar.setMax(8);
			// setPercentFuel reads seekBar and energyPercentLabel, so it may only run once both
			// are assigned, as they are in this fuel branch.
			setPercentFuel(0);
		}
		// Mileage info
		if (!dialog.isShowMileage()) {
			v.findViewById(R.id.dialog_check_information_km_panel).setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * 
	 * @param progress seek bar progress, in eighths
	 */
	public void setPercentFuel(int progress) {
		// Fuel percentage is 100% based
		percentFuel = (int) (progress * PRESENTATION_DISPLAY_PERCENT * 100);
		// Text is in eighth format
		energyPercentLabel.setText("" + progress + "/" + seekBar.getMax());
	}
}
