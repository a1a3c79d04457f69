/*
 * Declares the app's custom permission name as a string constant.
 */
package com.briravio.sggsnotice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.briravio.sggsnotice.permission.C2D_MESSAGE";
    }
}
