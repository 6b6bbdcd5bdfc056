/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.pellavan.cassy;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {

        public static final String C2D_MESSAGE = "com.pellavan.cassy.permission.C2D_MESSAGE";
    }
}
