// Stand-in for the VolleyPlus fork of Volley (not served): a multipart/form-data POST of string
// fields and files.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class MultiPartRequest<T> extends Request<T> {

    private final String boundary = "----VolleyBoundary" + UUID.randomUUID().toString().replace("-", "");
    // A name added twice keeps its last value.
    private final Map<String, String> stringParams = new LinkedHashMap<>();
    private final Map<String, String> fileParams = new LinkedHashMap<>();

    public MultiPartRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public MultiPartRequest<T> addStringParam(String name, String value) {
        stringParams.put(name, value);
        return this;
    }

    public MultiPartRequest<T> addFile(String name, String filePath) {
        fileParams.put(name, filePath);
        return this;
    }

    @Override
    protected String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * String fields, then files. A file part whose path is null, empty or not an existing file is
     * left out (the app passes no path when no photo was picked).
     */
    @Override
    protected byte[] getBody() throws VolleyError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : stringParams.entrySet()) {
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                write(out, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
            }
            for (Map.Entry<String, String> e : fileParams.entrySet()) {
                if (e.getValue() == null || e.getValue().isEmpty() || !new File(e.getValue()).isFile()) {
                    continue;
                }
                File file = new File(e.getValue());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                out.write(Files.readAllBytes(file.toPath()));
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new VolleyError(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
