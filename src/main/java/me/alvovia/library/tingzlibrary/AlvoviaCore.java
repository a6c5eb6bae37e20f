/*
 * Holds one application-wide Context in a static field that init sets; getContext hands it back
 * and getDeviceId reads the ANDROID_ID secure setting through it.
 */
package me.alvovia.library.tingzlibrary;

import android.content.Context;
import android.provider.Settings;

/**
 * Entry point of the library: the app calls init once, then every class reaches its context here.
 */
public final class AlvoviaCore {
    private static Context context;

    private AlvoviaCore() {
    }

    public static void init(Context context) {
        AlvoviaCore.context = context;
    }

    public static Context getContext() {
        return AlvoviaCore.context;
    }

    /**
     * Before init the context is null, so this throws NullPointerException.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(AlvoviaCore.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
