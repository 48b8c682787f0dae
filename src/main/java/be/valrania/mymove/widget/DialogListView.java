/*
 * Shows a titled list of damage definitions and reports the tapped row to a listener. The
 * constructor turns each definition's localisation into a display string and builds the adapter up
 * front. onCreateView attaches that adapter and a click handler that calls the listener, then
 * closes the dialog. Row positions follow the order of the given definitions.
 */
package be.valrania.mymove.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import be.valrania.mymove.adapter.SimpleArrayAdapter;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;

import fr.europcar.tomycar.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class DialogListView extends DialogFragment {

	private String title;
	private DialogListViewListener listener;
	private SimpleArrayAdapter adapter;
	/**
	 * Leaves title, listener and adapter null. Only the four-argument constructor fills them.
	 */
	public DialogListView() {
	}

	public DialogListView(Context ctx,String title, List<? extends RsDamageDefinition.Definition> definitions, DialogListViewListener listener) {
		setStyle(STYLE_NO_TITLE, 0);
		this.title = title;
		this.listener = listener;
		String[] items = new String[definitions.size()];
		for (int i = 0; i < definitions.size(); i++) {
			// Capitalises the first letter and lower-cases the rest, so "FRONT BUMPER" becomes
			// "Front bumper". Each localisation needs at least one character.
			items[i] = definitions.get(i).getLocalisation().substring(0, 1).toUpperCase() + definitions.get(i).getLocalisation().substring(1).toLowerCase();
		}
		adapter = new SimpleArrayAdapter(ctx, items);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.damage_list_widget, container, false);

		ListView lv = (ListView) v.findViewById(R.id.zones);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				if (listener != null) {
					// The listener runs before the dialog closes. position indexes the definitions
					// list passed to the constructor.
					listener.OnItemSelected(DialogListView.this, position);
				}
				dismiss();
			}
		});

		TextView tv = (TextView) v.findViewById(R.id.damage_list_widget_title);
		tv.setText(title);

		lv.setAdapter(adapter);
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public interface DialogListViewListener {
		void OnItemSelected(DialogListView dialog, int position);
	}

}
