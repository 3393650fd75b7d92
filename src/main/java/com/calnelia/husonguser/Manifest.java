/*
 * Holds the custom permission name string used for push message delivery.
 */
package com.calnelia.husonguser;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calnelia.husonguser.permission.JPUSH_MESSAGE";
    }
}
