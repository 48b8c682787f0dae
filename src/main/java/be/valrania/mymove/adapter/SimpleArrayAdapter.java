/*
 * List adapter that shows each string of an array in the platform's one-line text row. It reuses a
 * recycled row when the list hands one back.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One text row per label, in array order, so a row's position is the label's index.
 */
public class SimpleArrayAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public SimpleArrayAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the array index, the same as the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// With a single row type, a recycled row is already a simple_list_item_1 row, so only its
		// text needs resetting.
		if (convertView != null) {
			v = convertView;
		} else {
			// Passing the parent without attaching gives the row the parent's layout params; the
			// list attaches the row itself.
			v = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}

		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(items[position]);
		return v;
	}
}
