// Stand-in for the volley fork's Cache: only the Entry that Response.success carries.
package com.android.volley;

import java.util.Map;

public final class Cache {

    private Cache() {
    }

    public static class Entry {
        public byte[] data;
        public String etag;
        public Map<String, String> responseHeaders;
    }
}
