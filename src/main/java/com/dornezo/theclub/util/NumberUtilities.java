/*
 * Returns random ints from one lazily created, shared Random seeded with the current time in
 * milliseconds; randomInt(5) yields 0 to 4.
 */
package com.dornezo.theclub.util;

import java.util.Date;
import java.util.Random;

public class NumberUtilities {
    private static Random mRandomGenerator = null;

    public static int randomInt(int aLimit) {
        return getRandomGenerator().nextInt(aLimit);
    }

    public static Random getRandomGenerator() {
        if (mRandomGenerator == null) {
            mRandomGenerator = new Random(new Date().getTime());
        }
        return mRandomGenerator;
    }
}
