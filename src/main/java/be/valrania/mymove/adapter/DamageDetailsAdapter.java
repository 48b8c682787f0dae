/*
 * Lists damage details as rows holding an optional title and a value, taken by position from two
 * parallel arrays, and reuses a row view when the list passes one in.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.europcar.tomycar.R;

public class DamageDetailsAdapter extends MyMoveAdapter {

	private String[] titles;
	private String[] values;

	public DamageDetailsAdapter(Context context, String[] titles,
			String[] values) {
		super(context);
		this.titles = titles;
		this.values = values;
	}



	@Override
	public int getCount() {
		// With titles, the count is the shorter array's length so neither array is read past its
		// end; e.g. 5 titles and 3 values give 3 rows. Without titles, every value gets a row.
		return titles != null ? Math.min(titles.length, values.length)
				: values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView != null) {
			v = convertView;
		} else {
			v = LayoutInflater.from(context).inflate(
					R.layout.damage_information_details, parent, false);
		}

		TextView tv = (TextView) v.findViewById(R.id.information_title);
		TextView subtitle = (TextView) v.findViewById(R.id.information_subtitle);

		if (titles != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(titles[position]);
		} else {
			// A null titles array hides the title view on every row.
			tv.setVisibility(View.GONE);
		}

		if (values[position] != null) {
			subtitle.setText(values[position]);
		} else {
			// A null value shows the fixed text Unknown.
			subtitle.setText("Unknown");
		}
		return v;
	}
}
