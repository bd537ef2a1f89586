// Stand-in for the volley fork's ExecutorDelivery: delivers on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

public class ExecutorDelivery implements ResponseDelivery {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void postResponse(final Request<?> request, final Response<?> response) {
        // This delivers even if the request was canceled meanwhile; Volley's ExecutorDelivery
        // skips canceled requests.
        handler.post(() -> deliver(request, response));
    }

    @Override
    public void postError(final Request<?> request, final VolleyError error) {
        handler.post(() -> request.deliverError(error));
    }

    @Override
    public void postProgress(final Request<?> request, final long total, final long done) {
        handler.post(() -> request.getmListener().onProgress(total, done));
    }

    @Override
    public void postCancel(final Request<?> request) {
        handler.post(() -> request.getmListener().onCancel());
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Request<T> request, Response<?> response) {
        if (response.isSuccess()) {
            request.deliverResponse((T) response.result);
        } else {
            request.deliverError(response.error);
        }
    }
}
