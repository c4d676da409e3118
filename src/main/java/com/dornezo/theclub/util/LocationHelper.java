package com.dornezo.theclub.util;

/**
 * Converts between degrees and integer micro-degrees, e.g. 40.5 becomes 40500000 and back.
 */
public class LocationHelper {
    public static Integer toInt(double degree) {
        return new Double(degree * 1E6).intValue();
    }

    public static Integer toInt(int degree) {
        return new Double(degree * 1E6).intValue();
    }

    public static Double toDouble(int degree) {
        return new Double(degree / 1E6).doubleValue();
    }

    public static Double toDouble(double degree) {
        return new Double(degree / 1E6).doubleValue();
    }
}
