/*
 * Pager adapter that builds a new ImageView for each page from the cached bitmap of that page's
 * URL. It adds the view to the pager's container and removes it when the pager drops the page.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.valrania.mymove.utils.CacheLoader;

import java.util.List;

/**
 * One page per photo URL. The photos are read from the cache that AsyncLoader fills, so a photo
 * not cached yet shows an empty page.
 */
public class ImageAdapter extends PagerAdapter {

	private List<String> urls;
	private Context context;

	public ImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page gets a fresh view and nothing is reused; destroyItem takes it back out.
		ImageView img = new ImageView(context);
		// The bitmap is read only once, when the page is built, so a photo cached later shows only
		// when the pager builds that page again.
		img.setImageBitmap(CacheLoader.getImagesStore(context, urls.get(position)));
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so plain identity matches a
		// page to its view.
		return view == object;
	}
}
