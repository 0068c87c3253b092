/*
 * Static argument checks that throw at once on bad input; checkNotNull and checkArgumentInRange
 * hand back the value they checked, so a call can wrap an assignment.
 */
package com.vivo.connect.utils;

/**
 * Argument checks of the connect SDK.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of failing a second
            // time.
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /** Throws when value is outside lower..upper, both included. */
    public static int checkArgumentInRange(int value, int lower, int upper, String valueName) {
        if (value < lower || value > upper) {
            throw new IllegalArgumentException(valueName + " is out of range of [" + lower + ", " + upper + "] (" + value + ")");
        }
        return value;
    }
}
