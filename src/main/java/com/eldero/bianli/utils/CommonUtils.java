/*
 * Static helpers bound to the application context and the main looper: colour lookup and posting
 * work to the UI thread.
 */
package com.eldero.bianli.utils;

import android.os.Handler;
import android.os.Looper;

import com.eldero.bianli.application.BlApplication;

public class CommonUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static int getColor(int resId) {
        return BlApplication.getContext().getResources().getColor(resId, null);
    }

    public static void runOnUIThread(Runnable runnable) {
        // Always posts, so the runnable runs later even when called on the main thread.
        handler.post(runnable);
    }
}
