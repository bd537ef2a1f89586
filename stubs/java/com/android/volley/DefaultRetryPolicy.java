// Stand-in for the volley fork's DefaultRetryPolicy.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeoutMs(int attempt) {
        // The defaults give 2500 ms on every attempt, whereas Volley's policy doubles the timeout
        // to 5000 ms on the retry.
        return (int) (timeoutMs * Math.pow(backoffMultiplier, attempt));
    }

    @Override
    public int getMaxRetries() {
        return maxRetries;
    }
}
