// Stand-in for the VolleyPlus fork of Volley (not served): the last attempt timed out.
package com.android.volley.error;

public class TimeoutError extends VolleyError {
}
