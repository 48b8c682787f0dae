package be.valrania.mymove.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import fr.europcar.tomycar.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Manage all access to the Android system from easier accessors
 **/
@SuppressLint("ShowToast")
public class AndroidUtils {

    protected final static int VIBRATION_TIME = 50;

    /**
     * Get the version of the Keyzee application
     *
     * @param context
     * @return the version on the format "x.y.z"
     **/
    public static String getVersion(Context context) {
        String versionNo = "";

        try {
            // Looks up the package named here, not the caller's context package. Returns an empty
            // string if the lookup throws; a null versionName is passed through.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("fr.europcar.tomycar", PackageManager.GET_META_DATA);
            if (pInfo != null) {
                versionNo = pInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionNo;
    }

    /**
     * Convert a value expressed in Dip to Pixel.
     *
     * @param context The context to use
     * @param dip     The value to convert
     * @return The value converted in Pixel
     **/
    @SuppressWarnings("deprecation")
    public static int convertDipToPx(Context context, int dip) {
        // The cast truncates: 1 dip at density 1.5 gives 1 px, not 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unused")
    public static Toast toast(Context context, int gravity, int textId, int time) {
        Toast toast = Toast.makeText(context, textId, time);

        // Only CENTER sets a gravity, with half the default offsets; any other gravity, BOTTOM
        // included, keeps the default toast placement.
        if (gravity == Gravity.CENTER) {
            toast.setGravity(gravity, toast.getXOffset() / 2, toast.getYOffset() / 2);
        }

        return toast;
    }

    public static Toast toastCenter(Context context, int textId) {
        return toast(context, Gravity.CENTER, textId, Toast.LENGTH_LONG);
    }

    public static Toast toastCenter(Context context, int textId, int time) {
        return toast(context, Gravity.CENTER, textId, time);
    }

    public static Toast toastBottom(Context context, int textId, int time) {
        return toast(context, Gravity.BOTTOM, textId, time);
    }

    /**
     * text is a string resource id; the toast uses LENGTH_LONG and default placement.
     */
    public static Toast toastBottom(Context context, int text) {
        return Toast.makeText(context, context.getResources().getString(text), Toast.LENGTH_LONG);
    }

    public static Toast toastBottom(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    public static Toast toastError(Context context) {
        return Toast.makeText(context, R.string.error, Toast.LENGTH_LONG);
    }

    public static void playVibration(Context ctx) {
        // Default length is VIBRATION_TIME, 50 ms.
        playVibration(ctx, VIBRATION_TIME);
    }

    /**
     * Make the phone vibrating.
     *
     * @param context The context to use.
     * @param timer   The timer of the vabration.
     **/
    public static void playVibration(Context context, int timer) {
        // Needs the VIBRATE permission.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for certain time
        v.vibrate(timer);
    }

    /**
     * Remove a file from the Android system.
     *
     * @param context  The contect to use.
     * @param fileName The file name to delete.
     **/
    public static void removeFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Write an Object in the memory of the phone.
     *
     * @param context  The context to use.
     * @param fileName The file name to write.
     * @param object   The object to write.
     */
    public static synchronized void writeObjectFile(Context context, String fileName, Object object) {
        // The object must be Serializable; a NotSerializableException is an IOException and is
        // printed here like any other write error.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);

            os.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read an object in the memory of the phone
     *
     * @param context  The context to use
     * @param fileName The file name to read
     * @return the object read or null if no object was found
     */
    public static Object readObjectFile(Context context, String fileName) {
        Object object = null;
        try (FileInputStream fis = context.openFileInput(fileName)) {
            ObjectInputStream is = new ObjectInputStream(fis);
            // Returns null when the file is missing, unreadable or holds an unknown class.
            object = is.readObject();

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Write an array of string in a file in the memory of the phone
     *
     * @param context  The context to use
     * @param fileName The file name to write
     * @param values   The values to write
     */
    public static void writeFile(Context context, String fileName, String... values) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            StringBuffer content = new StringBuffer();
            for (String val : values) {
                // Values are joined with '#': ("a", "b") writes "a#b" once the trailing '#' is
                // removed below.
                content.append(val + "#");
            }
            // With no values, delete(-1, 0) throws; it is caught below and the file, already
            // opened, stays empty.
            content.delete(content.length() - 1, content.length());
            // Bytes use the platform default charset, UTF-8 on Android.
            fos.write(content.toString().getBytes());

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change the language of the application.
     *
     * @param context
     * @param language
     */
    public static void changeLanguage(Context context, Locale language) {
        if (language != null) {
            try {
                Configuration conf = context.getResources().getConfiguration();
                // Changes the shared Resources configuration; a null language leaves it untouched.
                conf.locale = language;
                context.getResources().updateConfiguration(conf, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
