package com.synera.android.Utils;

import android.content.Context;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.synera.android.sharedresources.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of the framework's default typefaces (Typeface.DEFAULT, MONOSPACE, SERIF or
 * SANS_SERIF) for the whole process, so views without an explicit font use the app font.
 */
public class FontsOverride {

    private static final String TAG = FontsOverride.class.getSimpleName();

    /**
     * Loads the font from assets and writes it into the static Typeface field of that name, for
     * example ("SANS_SERIF", "fonts/Regular.otf"). A missing asset, an unknown field name or a
     * runtime that refuses the write leaves the platform font in place; the failure is only
     * logged.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Logger.e(TAG, "Font " + fontAssetName + " not set for " + staticTypefaceFieldName + ": " + e);
            Crashlytics.logException(new Throwable(TAG + "\n" + e.toString()));
        }
    }
}
