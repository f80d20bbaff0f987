/*
 * Holds one permission name string, nested under a permission class.
 */
package com.fentevel.jallalix;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.japins.permission.MIPUSH_RECEIVE";
    }
}
