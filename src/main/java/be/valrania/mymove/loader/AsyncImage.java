/*
 * Fills the on-disk image cache in the background with vehicle pictures and damage photos, then
 * notifies a listener on the main thread. doInBackground gathers each key that is not yet on disk,
 * not in the AppCache exclusion list and not already gathered. It loads all of these into one map,
 * then writes each non-null bitmap through CacheLoader and adds each key with a null result to the
 * exclusion list. Any exception ends the run quietly, and the listener is still called.
 */
package be.valrania.mymove.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.listener.AsyncImageListener;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.utils.CacheLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncImage extends AsyncTask<Void, Void, Void> {
    private List<KeyzeeVehicle> vehicles;
    private List<KeyzeeDamage> damages;
    private Context context;
    private AsyncImageListener listener;
    private ServiceKeyzee service;

    public AsyncImage(List<KeyzeeVehicle> vehicles, List<KeyzeeDamage> damages, ServiceKeyzee service, Context context, AsyncImageListener listener) {
        this.vehicles = vehicles;
        this.context = context;
        this.service = service;
        this.listener = listener;
        this.damages = damages;
    }

    /**
     * Leaves damages and service null, so only vehicle pictures are loaded and the service is
     * never needed.
     */
    public AsyncImage(List<KeyzeeVehicle> vehicles, Context context, AsyncImageListener listener) {
        this.vehicles = vehicles;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.d("Loading", "Top");
            AppCache cache = AppCache.getInstance(this.context);
            Map<String, Bitmap> imageLoaded = new HashMap<String, Bitmap>();
            List<String> exclusion = cache.getExclusionList();
            List<String> paths = new ArrayList<String>();

            if (vehicles != null) {
                for (KeyzeeVehicle vehicle : vehicles) {
                    paths.add(vehicle.getPicture());
                }
            }
            // Each damage gives two keys: its uuid for the full image, and THUMBNAIL_FILE_PATH
            // plus the uuid for the thumbnail. Both take the bitmap the damage already holds when
            // there is one, and otherwise the result of service.getDamageImage with false.
            if (damages != null) {
                for (KeyzeeDamage damage : damages) {
                    String path = damage.getUuid();
                    String pathT = CacheLoader.THUMBNAIL_FILE_PATH + damage.getUuid();
                    if (!CacheLoader.fileExist(context, path) && !exclusion.contains(path) && !imageLoaded.containsKey(pathT)) {
                        if (damage.getImage() != null) {
                            imageLoaded.put(path, damage.getImage());
                        } else {
                            imageLoaded.put(path, service.getDamageImage(damage, false));
                        }
                    }
                    if (!CacheLoader.fileExist(context, pathT) && !exclusion.contains(pathT) && !imageLoaded.containsKey(pathT)) {
                        if (damage.getImage() != null) {
                            imageLoaded.put(pathT, damage.getImage());
                        } else {
                            imageLoaded.put(pathT, service.getDamageImage(damage, false));
                        }
                    }
                }
            }
            // Vehicle pictures come from CacheLoader.getImages, and a key already filled from the
            // damages is not loaded twice.
            for (String path : paths) {
                if (!CacheLoader.fileExist(context, path) && !exclusion.contains(path)
                        && !imageLoaded.containsKey(path)) {
                    imageLoaded.put(path, CacheLoader.getImages(context, path));

                }
            }
            // Writing starts only after all loads are done; a null bitmap is not written to disk
            // but recorded in the exclusion list that the checks above consult.
            for (Map.Entry<String, Bitmap> entry : imageLoaded.entrySet()) {
                Bitmap image = entry.getValue();
                String key = entry.getKey();
                if (image == null) {
                    exclusion.add(key);
                } else {
                    CacheLoader.writeBitmap(this.context, key, image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onLoadComplet();
        }
    }
}
