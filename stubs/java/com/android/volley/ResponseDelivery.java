// Stand-in for the volley fork's ResponseDelivery: hands results, errors, progress and cancels to the listener.
package com.android.volley;

public interface ResponseDelivery {

    void postResponse(Request<?> request, Response<?> response);

    void postError(Request<?> request, VolleyError error);

    void postProgress(Request<?> request, long total, long done);

    void postCancel(Request<?> request);
}
