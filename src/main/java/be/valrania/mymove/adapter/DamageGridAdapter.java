/*
 * Supplies gallery cells for a list of damages, each cell showing the damage's image. A cell uses
 * the image held by the damage, or else one from CacheLoader looked up by the damage's uuid. Only
 * when both are missing does it show a placeholder and start an AsyncLoaderDamage task with the
 * cell's ImageView.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.loader.AsyncLoaderDamage;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.impl.ServiceKeyzeeImpl;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.utils.CacheLoader;

import fr.europcar.tomycar.R;

import java.util.List;

public class DamageGridAdapter extends AbstractListAdapter<KeyzeeDamage> {

	/**
	 * Main Constructor
	 *
	 * @param context
	 * @param damages
	 */
	public DamageGridAdapter(Context context, List<KeyzeeDamage> damages) {
		super(context, damages);
	}

	/**
	 * returns the view
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = mInflater.inflate(R.layout.damage_rowgrid, null);
		}

		ImageView img = (ImageView) vi.findViewById(R.id.damage_row_img);
		// mItems, mInflater and mContext are inherited from AbstractListAdapter.
		KeyzeeDamage dmg = mItems.get(position);

		ProgressBar prgss = (ProgressBar) vi
				.findViewById(R.id.damage_row_progress);

		Bitmap bmp;
		if (dmg.getImage() == null) {
			bmp = CacheLoader.getImagesStore(mContext, dmg.getUuid());
		} else {
			bmp = dmg.getImage();
		}

		if (bmp != null) {
			img.setImageBitmap(bmp);
		} else {
			img.setImageResource(R.drawable.damage);

			// The application object must be a KeyzeeApplication and its service a
			// ServiceKeyzeeImpl, or these casts throw ClassCastException.
			ServiceKeyzee service = ((KeyzeeApplication) (mContext
					.getApplicationContext())).getService();

			AsyncLoaderDamage task = new AsyncLoaderDamage(img,
					(ServiceKeyzeeImpl) service, dmg, false);
			// A new task is started on every bind that finds no image, including rebinds of the
			// same damage before its image arrives.
			task.execute();
		}

		// The progress bar is hidden in every case, even while the task is still running.
		prgss.setVisibility(View.GONE);

		return vi;
	}

}
