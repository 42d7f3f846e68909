// Stand-in for the VolleyPlus fork of Volley (not served): the app uses it only as a field type.
package com.android.volley.toolbox;

public class ImageLoader {
}
