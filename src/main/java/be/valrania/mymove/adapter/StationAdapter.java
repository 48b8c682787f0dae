/*
 * Shows each station from the list given at construction as one row with its name and address. A
 * row is inflated from list_station_cell only when the list offers no recycled view.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;

import fr.europcar.tomycar.R;

import java.util.List;

public class StationAdapter extends AbstractListAdapter<KeyzeeStation> {

    public StationAdapter(Context context, List<KeyzeeStation> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row already holds the layout, so only a null convertView inflates a new one.
        if (vi == null) {
            vi = mInflater.inflate(R.layout.list_station_cell, null);
        }

        TextView name = (TextView) vi.findViewById(R.id.stationName);
        TextView address = (TextView) vi.findViewById(R.id.stationAddress);

        // Both fields are refilled on every call, so a recycled row never keeps the previous
        // station's text.
        name.setText(getItem(position).getName());
        address.setText(getItem(position).getAddress());

        return vi;
    }
}
