/*
 * Dialog fragment listing stations from a StationAdapter given by the caller. Tapping a row hands
 * that row's item to the OnStationDialogDismissed listener's onValidate, and cancelling calls its
 * onDismiss.
 */
package be.valrania.mymove.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import be.valrania.mymove.adapter.StationAdapter;
import be.valrania.mymove.listener.OnStationDialogDismissed;

import fr.europcar.tomycar.R;

@SuppressLint("ValidFragment")
public class DialogStation extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * With this constructor the listener and adapter stay null. onCancel tolerates a null
	 * listener, and with a null adapter the list has no rows, so onItemClick is not reached.
	 */
	@SuppressLint("ValidFragment")
	public DialogStation() {

	}
	
	private OnStationDialogDismissed mDismissListener;
	private ListView mListStation;
	private StationAdapter adapter;
	public DialogStation(OnStationDialogDismissed listener, StationAdapter stations) {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		this.mDismissListener = listener;
		this.adapter = stations;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_station_list, container, false);

		this.mListStation = (ListView) v.findViewById(R.id.dialog_station_list);
		this.mListStation.setAdapter(this.adapter);
		// event for selecting a item 
		this.mListStation.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is not dismissed here; only the listener is told of the choice.
		this.mDismissListener.onValidate(this.adapter.getItem(position));
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener is notified before super.onCancel runs.
		if (this.mDismissListener!=null)
			this.mDismissListener.onDismiss();
		super.onCancel(dialog);
	}
}
