/*
 * This exposes one permission-name string under a nested permission class, in Android's Manifest
 * layout.
 */
package com.beltetor.cp;

public final class Manifest {
    public static final class permission {
        /**
         * The cp permission
         */
        public static final String cp = "getui.permission.GetuiService.com.beltetor.cp";
    }
}
