/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.eldero.bianli;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.eldero.bianli.permission.JPUSH_MESSAGE";
    }
}
