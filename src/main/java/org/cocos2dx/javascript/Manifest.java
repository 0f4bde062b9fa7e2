/*
 * Holds the custom broadcast permission name as a string constant.
 */
package org.cocos2dx.javascript;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.lywx.lyxq.wifi.permission.KW_SDK_BROADCAST";
    }
}
