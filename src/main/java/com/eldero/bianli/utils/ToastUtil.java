/*
 * Shows a short toast from any thread by posting to the main looper, using the application context
 * so no activity is needed.
 */
package com.eldero.bianli.utils;

import android.widget.Toast;

import com.eldero.bianli.application.BlApplication;

public class ToastUtil {

    public static void showToast(final String text) {
        CommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BlApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
