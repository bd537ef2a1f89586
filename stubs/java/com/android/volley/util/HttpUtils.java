// Stand-in for the volley fork's HttpUtils: header checks on an Apache HttpResponse.
package com.android.volley.util;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class HttpUtils {

    private HttpUtils() {
    }

    public static boolean isSupportRange(HttpResponse response) {
        return response.getStatusLine().getStatusCode() == 206 || getHeader(response, "Content-Range") != null;
    }

    public static String getHeader(HttpResponse response, String name) {
        Header header = response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    public static boolean isGzipContent(HttpResponse response) {
        return "gzip".equalsIgnoreCase(getHeader(response, "Content-Encoding"));
    }
}
