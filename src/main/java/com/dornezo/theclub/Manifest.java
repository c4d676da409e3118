/*
 * Holds two permission name strings as constants in a nested permission class, so code can refer
 * to them by field name.
 */
package com.dornezo.theclub;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dornezo.theclub.malloflouisiana.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dornezo.theclub.malloflouisiana.permission.MAPS_RECEIVE";
    }
}
