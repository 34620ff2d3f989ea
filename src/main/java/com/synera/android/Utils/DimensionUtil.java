package com.synera.android.Utils;

import com.synera.android.Synera;

public class DimensionUtil {

    /**
     * Width of the display in pixels, for example 1080 on a 1080 x 1920 phone in portrait. Needs
     * the app context set by Synera.onCreate.
     */
    public static int getScreenWidth() {
        return Synera.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
}
