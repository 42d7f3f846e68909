// Stand-in for the Facebook core SDK's Utility: null-or-empty checks.
package com.facebook.internal;

import java.util.Collection;

public final class Utility {

    private Utility() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        return c == null || c.size() == 0;
    }
}
