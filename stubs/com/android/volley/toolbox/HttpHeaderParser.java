// Stand-in for the VolleyPlus fork of Volley (not served): charset of a reply, for the requests'
// parsers.
package com.android.volley.toolbox;

import java.util.Map;

public class HttpHeaderParser {

    /** The charset parameter of Content-Type, or defaultCharset. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return defaultCharset;
    }
}
