/*
 * Permission name strings under the app package, one nested constant per permission.
 */
package com.bravafen.engagement;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bravafen.engagement.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.bravafen.engagement.permission.RECEIVE_ADM_MESSAGE";
    }
}
