/*
 * Collects optional fuel level and mileage for a reservation at check-in or check-out.
 * onCreateView shows the fuel panel only when the reservation requests a fuel level. It labels the
 * energy type and sizes a seek bar from the reservation's fuel display step. The mileage panel is
 * hidden unless mileage is requested. The reservation is saved in the instance state so a
 * re-created dialog can rebuild the same panels.
 */
package be.valrania.mymove.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import be.valrania.mymove.activity.KeyController;
import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.listener.CheckListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;

import fr.europcar.tomycar.R;

import java.math.BigDecimal;

@SuppressLint("ValidFragment")
public class DialogOptionnalKeyInfo extends DialogFragment {
	/**
	 * Set in onAttach. The host activity must be a KeyzeeActivity, or the cast throws
	 * ClassCastException.
	 */
	private KeyzeeActivity mActivity;
	private KeyzeeReservation mSelectedReservation;
	private CheckListener mDismissListener;

	private TextView energyLabel;
	private SeekBar seekBar;
	private EditText kilometers;
	/**
	 * Fuel percentage derived from the seek bar position by setPercentFuel.
	 */
	private int percentFuel;

	
	private boolean isCheckIn;

	public DialogOptionnalKeyInfo() {
	}

	public DialogOptionnalKeyInfo(KeyzeeReservation res,boolean ischeckin) {
		setStyle(STYLE_NO_TITLE, 0);
		mSelectedReservation = res;
		isCheckIn = ischeckin;
		percentFuel=0;
	}

	public void setlistener(KeyController listener) {
		mDismissListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (KeyzeeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A dialog the system re-creates with the empty constructor takes its reservation from its
		// saved state.
		if (savedInstanceState != null) {
			mSelectedReservation = (KeyzeeReservation) savedInstanceState.getSerializable("reservation");
		}
		View v = inflater.inflate(R.layout.dialog_opt_info, container, false);

		final Button validate = (Button) v.findViewById(R.id.check_btn_validate);
		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogOptionnalKeyInfo.this.dismiss();
				kilometers.getText();
			}
		});

		LinearLayout panelFuel = (LinearLayout) v.findViewById(R.id.opt_info_panel_fuel);
		energyLabel = (TextView)v.findViewById(R.id.opt_info_fuel_percent);
		// Without a fuel request the seek bar and its listener are never set up and the panel is
		// hidden.
		if (mSelectedReservation.isRequestFuelLevel()) {
			// VEHICULE
			TextView tv = (TextView) v.findViewById(R.id.opt_info_energy_type);
			switch (mSelectedReservation.getVehicle().getEnergy()) {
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
				// Energy types not listed fall back to the hybrid label.
				tv.setText(R.string.dialog_information_hybrid);
				break;
			}

			seekBar = (SeekBar) v.findViewById(R.id.opt_info_fuel_seek);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					setPercentFuel(progress);
				}

			});
			
			// Works out to 1 / step. A step of 0.01 gives 100 / 0.01 = 10000, then 100, so the bar
			// runs 0 to 100. A step of 0.125 gives 800, then 8.
			double seekMax = (100/(mSelectedReservation.getFuelLevelDisplayType()));
			seekMax = (seekMax/100);
			seekBar.setMax((int) seekMax );
			
			// Sets the initial label to match the bar at 0.
			setPercentFuel(0);
			
		} else {
			panelFuel.setVisibility(View.GONE);
		}

		// INFORMATION - KILOMETERS
		kilometers = (EditText) v.findViewById(R.id.dialog_check_information_km);
		// Mileage is hidden when not requested, but the field is still looked up so kilometers is
		// never null.
		if (mSelectedReservation.isRequestMileage() == false) {
			View panel = v.findViewById(R.id.opt_info_km_panel);
			panel.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("reservation", mSelectedReservation);

		// Keep the saved state from being empty
		if (outState.isEmpty()) {
			outState.putBoolean("bug:fix", true);
		}
	}

	/**
	 * Turns a bar position into a percentage: position × 100 × step. BigDecimal.valueOf takes the
	 * step's decimal text, so 37 with step 0.01 gives exactly 37, and 4 with step 0.125 gives 50.
	 * A step of exactly 0.01 shows "37%"; other steps show the position out of the maximum, such
	 * as "4/8". Needs seekBar and energyLabel set, which onCreateView does only on the fuel
	 * branch.
	 */
	public void setPercentFuel(int progress){
		percentFuel = BigDecimal.valueOf(progress * 100).multiply(BigDecimal.valueOf(mSelectedReservation.getFuelLevelDisplayType())).intValue();
		if( mSelectedReservation.getFuelLevelDisplayType() == 0.01) 
			energyLabel.setText(percentFuel+"%");
		else
			energyLabel.setText(progress+"/"+seekBar.getMax());
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

	}

}
