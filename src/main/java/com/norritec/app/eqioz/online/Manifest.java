/*
 * Exposes one custom permission name as a constant for code that refers to it.
 */
package com.norritec.app.eqioz.online;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norritec.app.eqioz.laris.permission.C2D_MESSAGE";
    }
}
