/*
 * Holds a Volley request queue and image loader, with a static field meant for a single shared
 * instance and a plain getter for each.
 */
package com.ralvimex.messenger.vollycustomrequest;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class VolleySingleTon {

    private static VolleySingleTon instance = null;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    /**
     * Returns the stored queue as is, without creating one.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
