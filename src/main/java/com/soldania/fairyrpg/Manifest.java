/*
 * Holds the C2D_MESSAGE permission name as one string constant.
 */
package com.soldania.fairyrpg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.soldania.fairyrpg.permission.C2D_MESSAGE";
    }
}
