/*
 * Runs a non-cancelable progress dialog for a three-step device connection: finding, linking and
 * accessing. onCreateView builds one summary row per step, and setState maps each status and
 * sub-status onto the title, the texts, the row colours and icons, and the progress bar. The last
 * status is kept in fields, so a setState call made before the views exist is replayed once they
 * are built. Failure, cancel, success and sync states close the dialog through dismiss, which also
 * clears that stored status. setBroadcastName has to be called before a discovery failure can be
 * shown.
 */
package be.valrania.mymove.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.utils.AndroidUtils;

import fr.europcar.tomycar.R;

public class DialogConnection extends DialogFragment {
	
	/**
	 * Opaque ARGB colours. The current step's label is drawn near-black and the other steps grey.
	 */
	private static final int COLOR_SELECTED = 0xFF030303;
	private static final int COLOR_DESELECTED = 0xFF969696;
	/**
	 * Tag under which dismiss looks the dialog up in the fragment manager.
	 */
	public static final String CONNECTION_DIALOG = "ConnectionDialog";
	
	private TextView percentage;
	private ProgressBar progress;
	private TextView description;
	private TextView currentState;
	private TextView title;
	/**
	 * Spinner rotation about the icon's centre. setState configures it and starts it on whichever
	 * step icon is in progress.
	 */
	private RotateAnimation anim = new RotateAnimation( 0f, 360f,  Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f  );    

	private KeyzeeConnectionStatus lastStatus;
	private KeyzeeConnectionSubStatus lastSubStatus;
	/**
	 * Three slots, one per step row. They stay null until onCreateView fills them, and setState
	 * uses that to tell whether the views exist yet.
	 */
	private TextView[] statesLabels;
	private ImageView[] statesImages;
	/**
	 * Name put into the discovery-failure message.
	 */
	private String broadcastName;
	
	public DialogConnection() {
		// Back press and outside touches can't close the dialog, so it only closes through
		// setState outcomes or dismiss.
		super.setCancelable(false);
		setStyle(STYLE_NO_TITLE, 0);
		statesLabels = new TextView[3];
		statesImages = new ImageView[3];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_connection, container, false);
		ViewGroup statesContainer = (ViewGroup) view.findViewById(R.id.states_overview_container);
		String[] shortStatesNames = getResources().getStringArray(R.array.dialog_connection_states_short);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		percentage = (TextView) view.findViewById(R.id.percentage);
		description = (TextView) view.findViewById(R.id.description);
		title = (TextView) view.findViewById(R.id.connection_title);
		currentState = (TextView) view.findViewById(R.id.current_state);
		
		currentState.setText(R.string.dialog_connection_state_1);
		// Runs once per ConnectionStatus value (three), so the enum, the two three-slot arrays and
		// the short-names string array must stay the same length. For i = 0 the label reads "01 -
		// " plus the first short name.
		for(int i=0;i<ConnectionStatus.values().length;i++) {
			View state = inflater.inflate(R.layout.dialog_connection_state_summary, statesContainer, false);
			TextView text = (TextView) state.findViewById(R.id.text);
			text.setText(String.format("%02d - %s", i+1, shortStatesNames[i]));
			text.setTextColor((i==0)?COLOR_SELECTED:COLOR_DESELECTED);
			statesLabels[i] = text;
			ImageView image = (ImageView)  state.findViewById(R.id.image);
			image.setImageResource(R.drawable.connection_state_undone);
			statesImages[i] = image;
			statesContainer.addView(state);
		}

		// Animation currentStateAnimation
		RotateAnimation anim = new RotateAnimation( 0f, 360f,  Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f  );    
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		// The first step starts as in progress and spinning, matching the initial state text set
		// above.
		statesImages[0].setImageResource(R.drawable.connection_state_progress);
		statesImages[0].startAnimation(anim);
		
		// Replays a status that setState stored before the views existed. The error code is not
		// kept, so 0 is passed.
		if(lastStatus != null) {
			setState(new KeyzeeStatusConnection(lastStatus, lastSubStatus, 0));
		}
		return view;
	}
	
	/**
	 * Records the status first, then updates the views only if they exist. Each main status sets
	 * its texts, highlights one label, marks earlier steps done and later ones undone, and picks a
	 * base percentage: 0, 35 or 70. The sub-status can then close the dialog, show a toast or
	 * adjust that percentage.
	 */
	public void setState(final KeyzeeStatusConnection status) {
		lastStatus = status.getStatus();
		lastSubStatus = status.getSub();
		// A null main status is treated as the start of device search.
		if(lastStatus == null) {
			lastStatus = KeyzeeConnectionStatus.SEARCHING_FOR_DEVICE;
			lastSubStatus = KeyzeeConnectionSubStatus.BEGIN;
		}
		// Views are not built yet. The stored fields let onCreateView apply this state later.
		if(statesLabels[0] == null) return;

		// Animation currentStateAnimation
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		Integer percent = null;

		switch (lastStatus) {
			/*************************************************************************
			 * 						SEARCHING FOR DEVICE
			 *************************************************************************/
			case SEARCHING_FOR_DEVICE:
				title.setText(R.string.dialog_connection_title_1);
				description.setText(R.string.dialog_connection_description_1);
				currentState.setText(R.string.dialog_connection_state_1);
				statesLabels[0].setTextColor(COLOR_SELECTED);
				statesLabels[1].setTextColor(COLOR_DESELECTED);
				statesLabels[2].setTextColor(COLOR_DESELECTED);
				statesImages[0].setImageResource(R.drawable.connection_state_progress);
				statesImages[0].startAnimation(anim);
				statesImages[1].setImageResource(R.drawable.connection_state_undone);
				if(statesImages[1].getAnimation() != null) statesImages[1].clearAnimation();
				statesImages[2].setImageResource(R.drawable.connection_state_undone);
				if(statesImages[2].getAnimation() != null) statesImages[2].clearAnimation();
				percent = 0;
				// FAILED and CANCELED close the dialog, but the progress bar below is still set to
				// 0%.
				switch (lastSubStatus) {
					case FAILED:
						// setBroadcastName must have been called first. String.replace throws
						// NullPointerException on a null replacement. The name fills the "{0}"
						// placeholder. A dialog no longer attached to its screen shows no toast.
						if(getActivity() != null) AndroidUtils.toastBottom(getActivity(), getActivity().getBaseContext().getString(R.string.module_discovery_failure).replace("{0}", broadcastName)).show();
						dismiss();
						break;
					case CANCELED:
						dismiss();
						break;
					case SKIPPED:
						// Jumps straight to the connecting step. The return skips the progress
						// update below, because the nested call has already set it to 35%.
						setState(new KeyzeeStatusConnection(KeyzeeConnectionStatus.CONNECTING_TO_DEVICE, KeyzeeConnectionSubStatus.BEGIN, 0));
						return;
					default:
						break;
				}
				break;

			/*************************************************************************
			 * 						CONNECTING TO DEVICE
			 *************************************************************************/
			case CONNECTING_TO_DEVICE:
				title.setText(R.string.dialog_connection_title_2);
				description.setText(R.string.dialog_connection_description_2);
				currentState.setText(R.string.dialog_connection_state_2);
				statesLabels[0].setTextColor(COLOR_DESELECTED);
				statesLabels[1].setTextColor(COLOR_SELECTED);
				statesLabels[2].setTextColor(COLOR_DESELECTED);
				statesImages[0].setImageResource(R.drawable.connection_state_done);
				if(statesImages[0].getAnimation() != null) statesImages[0].clearAnimation();
				statesImages[1].setImageResource(R.drawable.connection_state_progress);
				statesImages[1].startAnimation(anim);
				statesImages[2].setImageResource(R.drawable.connection_state_undone);
				if(statesImages[2].getAnimation() != null) statesImages[2].clearAnimation();
				percent = 35;
				switch (lastSubStatus) {
					case FAILED:
						if(getActivity() != null) AndroidUtils.toastBottom(getActivity(), R.string.module_connection_failure).show();
						dismiss();
						break;
					case CANCELED:
						dismiss();
						break;
					case ADAPTER_ON:
						percent = 35;
						break;
					case ADAPTER_RESTARTING:
						if(getActivity() != null) AndroidUtils.toastBottom(getActivity(), R.string.module_bluetooth_connection_restart).show();
						// A Bluetooth adapter restart moves the bar back from 35% to 30%, for
						// example.
						percent = 30;
						break;
					default:
						break;
				}
				break;
				
			/*************************************************************************
			 * 						AUTHENTICATING TO DEVICE
			 *************************************************************************/
			case AUTHENTICATING_TO_DEVICE:
				title.setText(R.string.dialog_connection_title_3);
				description.setText(R.string.dialog_connection_description_3);
				currentState.setText(R.string.dialog_connection_state_3);
				statesLabels[0].setTextColor(COLOR_DESELECTED);
				statesLabels[1].setTextColor(COLOR_DESELECTED);
				statesLabels[2].setTextColor(COLOR_SELECTED);
				statesImages[0].setImageResource(R.drawable.connection_state_done);
				if(statesImages[0].getAnimation() != null) statesImages[0].clearAnimation();
				statesImages[1].setImageResource(R.drawable.connection_state_done);
				if(statesImages[1].getAnimation() != null) statesImages[1].clearAnimation();
				statesImages[2].setImageResource(R.drawable.connection_state_progress);
				statesImages[2].startAnimation(anim);
				percent = 70;
				switch (lastSubStatus) {
				case SUCCESSFUL:
				// No break
				case SKIPPED:
					// Success or skip sets the bar to 100% just as the dialog is removed.
					percent = 100;
					dismiss();
					break;
				case FAILED:
					// 51004 and 51005 show the same message. Any other code gets the generic
					// authentication failure message. A dialog no longer attached shows none.
					if(getActivity() != null) switch (status.getErrorCode()) {
					case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NOT_READY:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_does_not_respond).show();
						break;
					case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NO_FIX:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_no_fixe).show();
						break;
					case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_INVALID_KEY:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_no_valid).show();
						break;
					case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_TO_EARLY:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_to_early).show();
						break;
					case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_TO_LATE:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_to_early).show();
						break;
					case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_INVALID_CONFIGURATION:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_invalid_configuration).show();
						break;

					default:
						AndroidUtils.toastBottom(getActivity(), R.string.module_authenticate_fail).show();
						break;
					}
					dismiss();
					break;
				case CANCELED:
					dismiss();
					break;
				default:
					break;
				}
				break;

			case SYNC_TO_DEVICE:
				// Reaching sync closes the dialog. percent stays null, so the progress bar is left
				// as it was.
				dismiss();
				break;
			default:
				break;
		}
		// null only when no case set a value, so the bar keeps its previous reading.
		if(percent != null) {
			progress.setProgress(percent);
			percentage.setText(percent+"%");
		}
	}
	
	public static enum ConnectionStatus {
		FINDING, LINKING, ACCESSING
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void dismiss() {
		// Clearing the stored status means a later onCreateView on this instance replays nothing
		// and starts again at step one.
		lastStatus = null;
		lastSubStatus = null;
		FragmentManager fragmentManager = getFragmentManager();

		if (fragmentManager != null) {
			Fragment fragment = fragmentManager.findFragmentByTag(CONNECTION_DIALOG);
			if (fragment != null) {
				// Removing by tag with commitAllowingStateLoss still works after the activity has
				// saved its state.
				fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			}else{
				// Not found under CONNECTION_DIALOG, for example when shown with another tag, so
				// the standard dismissal is used. With no fragment manager, nothing happens.
				super.dismiss();
			}

		}
	}
	
	public void setBroadcastName(String broadcastName) {
		this.broadcastName = broadcastName;
	}
}
