// Stand-in for Fabric (not served by any registry): logs only.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Fabric fabric) {
        Log.d("Fabric", "kits report to android.util.Log only");
        return fabric;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignores the kits, unlike Fabric, whose with() starts them.
         */
        public Builder kits(Object... kits) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
