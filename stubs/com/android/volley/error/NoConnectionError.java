// Stand-in for the VolleyPlus fork of Volley (not served): no HTTP reply (unknown host, refused
// connection, broken connection).
package com.android.volley.error;

public class NoConnectionError extends VolleyError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
