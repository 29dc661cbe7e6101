/*
 * Constant holder for two Android permission name strings, grouped under a nested permission
 * class.
 */
package com.calmezo.activity;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE =
                "com.calmezo.activity.permission.JPUSH_MESSAGE";
        public static final String BAIDU_LOCATION_SERVICE =
                "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
