/*
 * Replaces one of Typeface's static fonts at run time with a font loaded from the app's assets, by
 * writing the named field through reflection.
 */
package be.valrania.mymove.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public final class CustomFontHelper {

    private CustomFontHelper() {
    }

    /**
     * Puts the font of the asset in place of the named static Typeface (for example "SERIF"), so
     * every view drawn with that typeface uses it. Any failure is logged and leaves the typeface
     * as it was: this runs in Application.onCreate.
     */
    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            // A missing asset makes createFromAsset throw, which lands in the catch below.
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // An unknown field name throws NoSuchFieldException, so a wrong name only logs and
            // changes nothing.
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The receiver is null because the field is static.
            field.set(null, font);
        } catch (Exception e) {
            Log.e(CustomFontHelper.class.getSimpleName(), "Cannot override font " + staticTypefaceFieldName, e);
        }
    }
}
