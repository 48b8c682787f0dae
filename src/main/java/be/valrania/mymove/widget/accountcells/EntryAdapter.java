/*
 * List adapter for an account screen that mixes section headers and entry rows from a list of
 * Item. getItemViewType splits them into two view types by isSection. getView inflates
 * list_section for sections and picks a layout by EntryItem cell type for entries. The logged-in
 * row reads the user from the context, which must be a KeyzeeActivity, and its button calls that
 * activity's PopUplogout.
 */
package be.valrania.mymove.widget.accountcells;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.utils.AndroidUtils;

import fr.europcar.tomycar.R;

import java.util.List;

public class EntryAdapter extends ArrayAdapter<Item> {

	private Context context;
	private List<Item> items;
	private LayoutInflater vi;
	/**
	 * Static, so its value is kept across every EntryAdapter instance.
	 */
	private static int noUserCount = 0;

	public EntryAdapter(Context context, List<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Sections map to type 0 and entries to type 1, the two types announced by
		// getViewTypeCount.
		return (this.items.get(position).isSection() ? 0 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every bound item inflates a new view. convertView comes back unchanged only for a null
		// item or for an entry whose cell type matches no case.
		View v = convertView;
		final Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) {
				final SectionItem si = (SectionItem) i;
				v = vi.inflate(R.layout.list_section, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.section_title);
				sectionView.setText(si.getTitle());
				sectionView.setTextColor(Color.WHITE);
				ImageView ico = (ImageView) v.findViewById(R.id.section_ico);
				ico.setImageResource(si.getDrawable());

			} else {
				EntryItem ei = (EntryItem) i;

				switch (ei.getCelltype()) {
				case EntryItem.CELL_TYPE_LOGGED_AS:
					v = vi.inflate(R.layout.account_cell_login, null);

					TextView tv_username = (TextView) v.findViewById(R.id.account_cell_username);

					// The cast throws if the adapter was built with a context other than a
					// KeyzeeActivity.
					KeyzeeUser user = ((KeyzeeActivity) context).getKeyzeeUser();
					if (tv_username != null && user != null) {
						tv_username.setText(user.getFirstname() + " " + user.getLastname());
					} else {
						// Without a user, this shows the static counter noUserCount, which goes up on each
						// bind and is shared by all adapters.
						tv_username.setText((noUserCount++) + "");
					}

					// Disconnect button
					Button btn_disconnect = (Button) v
							.findViewById(R.id.account_cell_disconnect);
					btn_disconnect.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((KeyzeeActivity) context).PopUplogout();
						}
					});

					// Version
					TextView txtVersion = (TextView) v.findViewById(R.id.account_cell_version);
					// The {0} placeholder in splash_version is replaced with the app version from
					// AndroidUtils.getVersion.
					txtVersion.setText(context.getResources().getString(R.string.splash_version).replace("{0}", AndroidUtils.getVersion(context)));
					break;

				case EntryItem.CELL_TYPE_SETTINGS:
					v = vi.inflate(R.layout.account_cell_settings, null);
					break;

				case EntryItem.CELL_TYPE_HELP:
					v = vi.inflate(R.layout.account_cell_help, null);
					TextView tv_msg = (TextView) v.findViewById(R.id.account_cell_message);
					if (tv_msg != null) {
						// Help rows show the entry's title; this adapter does not use subtitle.
						tv_msg.setText(ei.title);
					}
					break;
				}
			}
		}
		return v;
	}
}
