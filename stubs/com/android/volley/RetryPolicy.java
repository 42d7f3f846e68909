// Stand-in for the VolleyPlus fork of Volley (not served): timeout and retry rule of a request.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {

    /** Connect and read timeout of the next attempt, in ms. */
    int getCurrentTimeout();

    /** Prepares the next attempt, or throws the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
