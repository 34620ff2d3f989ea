package com.synera.android.sharedresources;

import com.synera.android.R;
import com.synera.android.Synera;

public class AppConfig {

    /** Whether this build is a staging build (R.bool.test_for_staging), not the user's switch. */
    public static boolean testForStaging() {
        return Synera.getAppContext().getResources().getBoolean(R.bool.test_for_staging);
    }
}
