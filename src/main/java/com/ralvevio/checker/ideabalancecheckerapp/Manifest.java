/*
 * Exposes a single permission name string through a nested constant holder.
 */
package com.ralvevio.checker.ideabalancecheckerapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralvevio.checker.ideabalancecheckerapp.permission.C2D_MESSAGE";
    }
}
