/*
 * Loads into the on-disk cache each URL in a list that is not already on disk, not in the AppCache
 * exclusion list and not repeated, then calls the listener on the main thread. Bitmaps come from
 * CacheLoader.getImages and are written back with CacheLoader.writeBitmap, with the URL as key. A
 * null result adds the URL to the exclusion list instead.
 */
package be.valrania.mymove.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.listener.AsyncImageListener;
import be.valrania.mymove.utils.CacheLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncLoader extends AsyncTask<Void, Void, Void>  {
    private List<String> urls;
    private Context context;
    private AsyncImageListener listener;

    public AsyncLoader(List<String> urls,Context context,AsyncImageListener listener){
        this.urls = urls;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            AppCache cache = AppCache.getInstance(this.context);
            Map<String,Bitmap> imageLoaded = new HashMap<String, Bitmap>();
            List<String> exclusion = cache.getExclusionList();
            // A null or empty list loads nothing, yet onPostExecute still reports completion.
            if(urls != null && !urls.isEmpty()) {
                for(String path:urls){
                    if (!CacheLoader.fileExist(context,path) && !exclusion.contains(path)
                            && !imageLoaded.containsKey(path)) {
                        imageLoaded.put(path,CacheLoader.getImages(context,path));
                    }
                }
                for(Map.Entry<String,Bitmap> entry:imageLoaded.entrySet() ){
                    Bitmap image  = entry.getValue();
                    String key = entry.getKey();
                    if(image == null){
                        exclusion.add(key);
                    }else{
                        CacheLoader.writeBitmap(this.context,key,image);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the run early but keeps the listener call, so callers see
            // completion even when some images were not cached.
            e.printStackTrace();
        }

        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        if(listener!=null){
            listener.onLoadComplet();
        }
    }
}
