/*
 * Holds the same permission name as a string constant in a second package.
 */
package com.telnedor.georgestrait.resources;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.telnedor.georgestrait.permission.C2D_MESSAGE";
    }
}
