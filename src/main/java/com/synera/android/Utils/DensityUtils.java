package com.synera.android.Utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.synera.android.Synera;

public class DensityUtils {

    public int getDensity(){
        DisplayMetrics displayMetrics = Synera.getAppContext().getResources().getDisplayMetrics();
        return displayMetrics.densityDpi;
    }

    /**
     * Truncates toward zero, so 16 dp at density 2.0 gives 32 px. This requires Synera.onCreate to
     * have set the app context.
     */
    public static int getPxFromDp(float dp) {
        Resources r = Synera.getAppContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
    }
}
