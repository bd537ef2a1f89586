// Stand-in for the volley fork's RequestQueue: worker threads that run requests with Apache HttpClient.
package com.android.volley;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

public class RequestQueue {

    /**
     * Two threads take the requests; Volley's queue runs four network threads plus a cache thread.
     */
    private static final int WORKERS = 2;

    private final PriorityBlockingQueue<Request<?>> queue = new PriorityBlockingQueue<Request<?>>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final ResponseDelivery delivery = new ExecutorDelivery();
    // http.proxyHost / http.proxyPort are honoured; the requests handle gzip themselves. Plain http only:
    // under Robolectric, android-all's older org.apache.http.conn.ssl classes break HttpClient's TLS set-up.
    private final CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .disableAutomaticRetries().disableContentCompression().build();

    public void start() {
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(this::work, "volley-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * There is no cache lookup, so every request goes to the network; Volley first routes
     * cacheable requests through its cache.
     */
    public <T> Request<T> add(Request<T> request) {
        request.sequence = sequence.incrementAndGet();
        queue.add(request);
        return request;
    }

    private void work() {
        while (true) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // A request canceled before it runs gets onCancel here, whereas Volley drops it
            // without calling the listener.
            if (request.isCanceled()) {
                delivery.postCancel(request);
                continue;
            }
            try {
                delivery.postResponse(request, perform(request));
            } catch (Throwable e) {
                VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e.getMessage(), e);
                delivery.postError(request, error);
            }
        }
    }

    /** Runs the request, again after a socket or connect timeout while the retry policy allows. */
    private Response<?> perform(Request<?> request) throws IOException, VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            try {
                return execute(request, policy.getTimeoutMs(attempt));
            } catch (InterruptedIOException e) {
                if (attempt >= policy.getMaxRetries()) {
                    throw e;
                }
            }
        }
    }

    private Response<?> execute(Request<?> request, int timeoutMs) throws IOException, VolleyError {
        HttpRequestBase http;
        if (request.getMethod() == Request.Method.POST) {
            HttpPost post = new HttpPost(request.getUrl());
            Map<String, String> params = request.getParams();
            if (params != null) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
            }
            http = post;
        } else {
            http = new HttpGet(request.getUrl());
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            http.setHeader(header.getKey(), header.getValue());
        }
        http.setConfig(RequestConfig.custom().setConnectTimeout(timeoutMs).setSocketTimeout(timeoutMs)
                .setConnectionRequestTimeout(timeoutMs).build());
        try (CloseableHttpResponse response = client.execute(http)) {
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status > 299) {
                // Every non-2xx status becomes a plain VolleyError named after the code; Volley
                // raises subclasses such as ServerError or AuthFailureError that carry the
                // NetworkResponse.
                throw new VolleyError("HTTP " + status);
            }
            byte[] data = request.handleResponse(response, delivery);
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : response.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            return request.parseNetworkResponse(new NetworkResponse(status, data, headers));
        }
    }
}
