/*
 * Lists labelled steps with their values, one row per title. Rows that have a value show the ok
 * view and rows without one show the image view. Titles come from the constructor and values from
 * the subtitles array, which setValues can replace. Subtitles must be at least as long as titles,
 * since each row indexes both arrays by position.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.europcar.tomycar.R;

public class DamageInformationAdapter extends MyMoveAdapter {
	private String[] titles;
	private String[] subtitles;
	/**
	 * Normal text colour; currentElementColor marks the highlighted row.
	 */
	int color;
	int currentElementColor;

	public DamageInformationAdapter(Context context, String[] titles,
			String[] subtitles, int color, int currentElementColor) {
		super(context);
		this.color = color;
		this.titles = titles;
		this.subtitles = subtitles;
		this.currentElementColor = currentElementColor;
	}


	@Override
	public int getCount() {
		return (titles == null) ? 0 : titles.length;
	}


	@Override
	public Object getItem(int position) {
		return (titles == null) ? null : titles[position];
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the odd-row background set below never carries
		// over to an even row.
		View v = LayoutInflater.from(context).inflate(
				R.layout.damage_information, parent, false);

		TextView tv = (TextView) v.findViewById(R.id.information_title);
		tv.setText((String) getItem(position));

		// Highlight the first entry without a value
		if (subtitles[position] == null) {
			// An empty row is highlighted when it is the last row after a filled one or the only
			// row, the first row followed by an empty one, or a middle row after a filled one and
			// before an empty one. For example, values {a, null, null} highlight row 1 only, and
			// {a, null, c} highlight no row.
			if (position == subtitles.length - 1) {
				tv.setTextColor((position == 0 || subtitles[position - 1] != null) ? currentElementColor
						: color);
			} else if (position == 0) {
				tv.setTextColor((subtitles[position + 1] == null) ? currentElementColor
						: color);
			} else {
				tv.setTextColor((subtitles[position + 1] == null
						&& subtitles[position - 1] != null) ? currentElementColor
						: color);
			}
		} else {
			tv.setTextColor(color);
		}

		ImageView img = (ImageView) v.findViewById(R.id.img_accessory);
		TextView ok = (TextView) v.findViewById(R.id.ok_accessory);
		TextView subtitle = (TextView) v.findViewById(R.id.information_subtitle);

		subtitle.setTextColor(color);
		subtitle.setText(subtitles[position]);

		if (subtitles[position] != null) {
			img.setVisibility(View.GONE);
			ok.setVisibility(View.VISIBLE);
			if (subtitles[position] != null)
				subtitle.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.VISIBLE);
			ok.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
		}

		if (position % 2 == 1) {
			// Odd positions get a partly transparent black background, which stripes alternate
			// rows.
			v.setBackgroundColor(0x19000000);
		}

		return v;
	}

	public void setValues(String[] infos) {
		// This only swaps the array; nothing here refreshes the list to show the new values.
		this.subtitles = infos;
	}
}
