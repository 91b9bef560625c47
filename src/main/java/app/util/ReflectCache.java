/*
 * Two static slots for reflected methods, a primary one and a fallback.
 */
package app.util;

import java.lang.reflect.Method;

public final class ReflectCache {
    public static Method primary;
    public static Method fallback;
}
