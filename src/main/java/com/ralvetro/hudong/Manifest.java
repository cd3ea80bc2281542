/*
 * Holds the JPUSH message permission name as a string constant.
 */
package com.ralvetro.hudong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralvetro.hudong.permission.JPUSH_MESSAGE";
    }
}
