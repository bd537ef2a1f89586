// Stand-in for the volley fork's RetryPolicy: timeout per attempt and how many retries.
package com.android.volley;

public interface RetryPolicy {

    int getTimeoutMs(int attempt);

    int getMaxRetries();
}
