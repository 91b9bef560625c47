/*
 * One static synchronized table mapping strings to strings, shared across the whole process.
 */
package app.browser;

import java.util.Hashtable;

public final class CacheMap {
    public static final Hashtable<String, String> entries = new Hashtable<>();
}
