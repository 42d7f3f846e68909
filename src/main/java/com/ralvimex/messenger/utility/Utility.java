package com.ralvimex.messenger.utility;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

/**
 * Static helpers shared by the screens. Not to be confused with com.facebook.internal.Utility,
 * which several files import for isNullOrEmpty; those files reach this class by its full name.
 */
public class Utility {

    /**
     * Gives a request the longer retry policy the screens use everywhere: 15 s timeout, 2 retries,
     * backoff multiplier 2.0, so the attempts wait 15 s, 45 s and 135 s. Takes any request, as
     * both JsonObjectRequest and StringRequest are passed.
     */
    public static void volleyDefaultTimeIncreaseMethod(Request<?> request) {
        int socketTimeout = 15000;
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 2, 2.0f));
    }

    /**
     * The device id sent with the first-run registration: the Android id of this device, which
     * stays the same for this app until a factory reset.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
