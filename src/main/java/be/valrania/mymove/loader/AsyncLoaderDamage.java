/*
 * Fetches one damage photo, full size or thumbnail, from the service in the background. It stores
 * the photo in the disk cache and shows it in an ImageView if that view still exists.
 */
package be.valrania.mymove.loader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import be.valrania.mymove.sdk.service.impl.ServiceKeyzeeImpl;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.utils.CacheLoader;

import java.lang.ref.WeakReference;

public class AsyncLoaderDamage extends AsyncTask<Void, Integer, Bitmap> {
    /**
     * Held weakly so that a running task does not keep the view alive after its screen goes away.
     */
    private final WeakReference<ImageView> viewReference;
    private final ServiceKeyzeeImpl service;
    private final KeyzeeDamage damage;
    private final boolean thumbnails;

    public AsyncLoaderDamage(ImageView view, ServiceKeyzeeImpl service, KeyzeeDamage damage, boolean thumbnails) {
        viewReference = new WeakReference<ImageView>(view);
        this.damage = damage;
        this.service = service;
        this.thumbnails = thumbnails;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap damageImage = service.getDamageImage(damage, thumbnails);

        if (damageImage != null) {
            // Thumbnails are stored under THUMBNAIL_FILE_PATH plus the uuid and full images under
            // the bare uuid, the same keys AsyncImage uses.
            String path = (thumbnails ? CacheLoader.THUMBNAIL_FILE_PATH : "") + damage.getUuid();
            CacheLoader.writeBitmap(service, path, damageImage);
        }
        return damageImage;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        final ImageView imageView = viewReference.get();
        // A null bitmap leaves the view's current image in place.
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
