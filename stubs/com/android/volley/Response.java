// Stand-in for the VolleyPlus fork of Volley (not served): the callback interfaces.
package com.android.volley;

import com.android.volley.error.VolleyError;

public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
