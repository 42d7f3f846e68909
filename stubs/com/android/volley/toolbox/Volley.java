// Stand-in for the VolleyPlus fork of Volley (not served): queue factory; all queues share one
// in-memory cache.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

public class Volley {

    private static final Cache CACHE = new Cache();

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(CACHE);
    }
}
