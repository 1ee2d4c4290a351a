/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.elnerex.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elnerex.app.permission.JPUSH_MESSAGE";
    }
}
