// Stand-in for the volley fork's Listener: the callbacks a request answers on the main thread.
package com.android.volley.listener;

import com.android.volley.VolleyError;

public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public void onError(VolleyError error) {
    }

    public void onProgress(long fileSize, long downloadedSize) {
    }

    public void onCancel() {
    }
}
