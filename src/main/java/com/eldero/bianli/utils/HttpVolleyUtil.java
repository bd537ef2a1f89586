/*
 * Wraps Volley string requests behind a per-instance callback. A caller creates an instance, sets
 * an OnHttpListener, then calls getDataFromHttp or putAndGetData. Either the response text or an
 * error message reaches that listener. All instances share one lazily created RequestQueue built
 * on the application context.
 */
package com.eldero.bianli.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.listener.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldero.bianli.application.BlApplication;

import java.util.Map;

/**
 * One request per instance; answers arrive on the main thread.
 */
public class HttpVolleyUtil {

    /**
     * Shared by every instance; created on the first getQueue call.
     */
    private static RequestQueue queue;

    /**
     * Read when the response arrives, not when the request is sent, so replacing the listener in
     * between redirects the answer.
     */
    private OnHttpListener listener;

    public interface OnHttpListener {
        void onSuccess(String response);

        void onError(String message);
    }

    public void setOnHttpListener(OnHttpListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized so concurrent first calls build only one queue; BlApplication.onCreate must
     * already have set the context.
     */
    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(BlApplication.getContext());
        }
        return queue;
    }

    public void getDataFromHttp(String url) {
        send(Request.Method.GET, url, null);
    }

    public void putAndGetData(String url, Map<String, String> params) {
        send(Request.Method.POST, url, params);
    }

    private void send(int method, String url, final Map<String, String> params) {
        LogUtil.e("ssss", url);
        StringRequest request = new StringRequest(method, url, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Falls back to toString when there is no message, so the listener never receives
                // null text.
                String message = error.getMessage() != null ? error.getMessage() : error.toString();
                if (listener != null) {
                    listener.onError(message);
                }
            }
        }) {
            // For POST these become the form body; GET passes null here.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 10000 ms timeout, one retry, backoff multiplier 1: Volley grows the retry's timeout to
        // 10000 + 10000 × 1 = 20000 ms, so a failure can take about 30 s to reach onError.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        getQueue().add(request);
    }
}
