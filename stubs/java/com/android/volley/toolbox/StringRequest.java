// Stand-in for the volley fork's StringRequest: the answer's body as text.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.listener.Listener;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected void deliverResponse(String response) {
        getmListener().onSuccess(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // With no charset named, the body is read as UTF-8; Volley's StringRequest falls back to
        // ISO-8859-1.
        String text = new String(response.data, charset(response.headers.get("Content-Type")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    /** The charset named in a Content-Type header, UTF-8 when none or unknown. */
    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String param = part.trim();
                if (param.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(param.substring(8).replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
