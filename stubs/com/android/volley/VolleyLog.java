// Stand-in for the VolleyPlus fork of Volley (not served): debug logging under the "Volley" tag.
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {

    public static void d(String format, Object... args) {
        Log.d("Volley", args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
    }
}
