// Stand-in for the preconditions class of play-services-basement 8.4.0, which play-services-analytics
// 8.4.0 calls (its ecommerce builders among others) but the newer basement in this build no longer
// has. Only the members analytics calls; the thread checks are not enforced.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class zzx {

    private zzx() {
    }

    /** Not null. */
    public static <T> T zzz(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    /** Not null, with a message. */
    public static <T> T zzb(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }

    /** A valid argument. */
    public static void zzb(boolean expression, Object message) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void zzac(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    /** A valid state. */
    public static void zza(boolean expression, Object message) {
        if (!expression) throw new IllegalStateException(String.valueOf(message));
    }

    /** A non-empty string. */
    public static String zzcM(String string) {
        if (TextUtils.isEmpty(string)) throw new IllegalArgumentException("Given String is empty or null");
        return string;
    }

    public static String zzh(String string, Object message) {
        if (TextUtils.isEmpty(string)) throw new IllegalArgumentException(String.valueOf(message));
        return string;
    }

    /** A non-zero value. */
    public static int zzbV(int value) {
        if (value == 0) throw new IllegalArgumentException("Given Integer is zero");
        return value;
    }

    public static void zzcD(String message) {
    }

    public static void zzcE(String message) {
    }
}
