// Stand-in for the volley fork's VolleyLog.
package com.android.volley;

import android.util.Log;

public final class VolleyLog {

    private VolleyLog() {
    }

    public static void d(String format, Object... args) {
        Log.d("ssss", args.length == 0 ? format : String.format(format, args));
    }

    public static void v(String format, Object... args) {
        // This logs every call, whereas Volley's v logs only when verbose logging is enabled.
        Log.v("ssss", args.length == 0 ? format : String.format(format, args));
    }
}
