// Stand-in for the volley fork's Request: url, method, headers, form params, priority and the listener.
package com.android.volley;

import com.android.volley.listener.Listener;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class Request<T> implements Comparable<Request<?>> {

    /**
     * Only GET and POST exist here; Volley's Method also defines PUT, DELETE, HEAD and others.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final int method;
    private final String url;
    private final Listener<T> mListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private volatile boolean canceled;
    int sequence;

    public Request(String url, Listener<T> listener) {
        this(Method.GET, url, listener);
    }

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.mListener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** Form fields of a POST, sent as application/x-www-form-urlencoded UTF-8; null sends no body. */
    protected Map<String, String> getParams() {
        return null;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Listener<T> getmListener() {
        return mListener;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void deliverError(VolleyError error) {
        // The listener is called without a null check, whereas Volley skips error delivery when a
        // request has no error listener.
        mListener.onError(error);
    }

    protected abstract void deliverResponse(T response);

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Reads the answer's body; subclasses may stream it elsewhere and report progress. */
    public byte[] handleResponse(HttpResponse response, ResponseDelivery delivery) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
    }

    @Override
    public int compareTo(Request<?> other) {
        int byPriority = other.getPriority().ordinal() - getPriority().ordinal();
        return byPriority != 0 ? byPriority : sequence - other.sequence;
    }
}
