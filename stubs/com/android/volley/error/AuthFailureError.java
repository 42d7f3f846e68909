// Stand-in for the VolleyPlus fork of Volley (not served): thrown from getHeaders() overrides.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
}
