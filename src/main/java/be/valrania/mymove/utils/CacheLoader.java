package be.valrania.mymove.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Manage all access to the disc of the images
 */
public class CacheLoader {

    private static final int CONNECTION_TIMEOUT = 4000;
    private static final int READ_TIMEOUT = 6000;

    public static final String THUMBNAIL_FILE_PATH = "thumbnail_";

    /**
     * Return the bitmap from a file in the store memory of the phone.
     * In case of error, the bitmap returned is null.
     *
     * @param context  The context to use
     * @param urlImage The url of the image refer on the server or the file name in the local memory.
     * @return the bitmap read from the file on the phone.
     */
    public static Bitmap getImagesStore(Context context, String urlImage) {
        // Never downloads: returns null on a cache miss.

        // The bitmap is store in the local file on the phone
        return loadBitMap(context, urlImage);
    }

    /**
     * Return the bitmap from a file in the store memory or from the internet.
     * In case of error of download or reading, the bitmap returned is null.
     *
     * @param context  The context to use
     * @param urlImage The url of the image refer on the server or the file name in the local memory.
     * @return the bitmap download or read from the file on the phone.
     */
    public static Bitmap getImages(Context context, String urlImage) {
        Bitmap bitmap;

        // The bitmap is store in the local file on the phone
        bitmap = loadBitMap(context, urlImage);

        // The bitmap was not found on the phone, we search it on the internet.
        if (bitmap == null) {
            // The downloaded bitmap is not saved here; writeBitmap must be called for it to be
            // cached.
            bitmap = getRemoteImage(urlImage);
        }

        return bitmap;
    }

    /**
     * The file exist in the phone memory and is not empty.
     */
    public static Boolean fileExist(Context context, String urlImage) {
        boolean isExist = false;
        // '/' becomes '_' because openFileOutput rejects names with a path separator, so
        // "img/a.png" is stored as "img_a.png", and "a/b" and "a_b" share one file. Passing a name
        // already mapped changes nothing.
        String idImage = urlImage.replace("/", "_");
        File file = context.getFileStreamPath(idImage);
        // An empty file counts as absent, so a zero-length entry is treated as a miss.
        if (file != null && file.exists() && file.length() > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Recuperate a picture from an internet location identified by its URL
     *
     * @param url the url of the image on the server
     * @return the bitmap of the image
     */
    private static Bitmap getRemoteImage(String url) {
        Bitmap bm = null;
        // A bad URL throws MalformedURLException, an IOException, so it also yields null.
        try {

            // Images are fetched with the scheme given in their URL.
            URL imgURL = new URL(url);
            URLConnection conn = imgURL.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decode scratch buffer of 80 * 1024 * 16 = 1,310,720 bytes (1.25 MiB).
            options.inTempStorage = new byte[80 * 1024 * 16];
            // decodeStream returns null when the bytes are not an image.
            bm = BitmapFactory.decodeStream(bis, null, options);

            bis.close();
            is.close();

        } catch (IOException e) {
        }

        return bm;
    }

    /**
     * Gets a bitmap out of the file system from the file whose
     * location is given by the URL
     *
     * @param context  The context to use
     * @param urlImage the URL of the image on the server
     * @return the bitmap of the file or null if the file is not
     * present in the memory of the phone
     */
    private static Bitmap loadBitMap(Context context, String urlImage) {
        Bitmap bitmap = null;

        if (bitmap == null) {
            InputStream fis = null;
            try {
                // The name of the file is the url with "/" removed because a safe file name cannot contain "/"
                String idImage = urlImage.replace("/", "_");

                if (fileExist(context, idImage)) {
                    // The bitmap is recovered since the writing on the file system
                    fis = context.openFileInput(idImage);
                    ObjectInputStream is = new ObjectInputStream(fis);

                    // The ObjectInputStream has already consumed the header written by
                    // writeBitmap, so copying it yields the raw PNG bytes from its block data.
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    IOUtils.copy(is, byteStream);
                    byte[] bitmapBytes = byteStream.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

                    is.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }

        return bitmap;
    }

    /**
     * Write a bitmap as PNG in the private storage of the application.
     *
     * @param context  The context to use
     * @param urlImage The url of the image, used to build the file name
     * @param bitmap   The bitmap to write
     * @return 'true' if the writing was completed with success, 'false' else.
     */
    public static boolean writeBitmap(Context context, String urlImage, Bitmap bitmap) {
        boolean isWriteOK = false;

        // A null bitmap returns false without touching the file.
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                // The name of the file is the url with "/" removed because a safe file name cannot contain "/"
                String idImage = urlImage.replace("/", "_");

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                byte[] bitmapBytes = byteStream.toByteArray();

                fos = context.openFileOutput(idImage, Context.MODE_PRIVATE);

                // Wrapped in ObjectOutputStream to match loadBitMap, which reads through
                // ObjectInputStream; changing only one side leaves cached files unreadable.
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.write(bitmapBytes, 0, bitmapBytes.length);
                os.close();

                // Set only after close succeeded, so a partial write returns false.
                isWriteOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }

        return isWriteOK;
    }

}
