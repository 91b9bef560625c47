/*
 * Keeps entries by integer key in an unsynchronized HashMap, plus one owner entry.
 */
package app.registry;

import java.util.HashMap;

public final class Registry {
    public Entry owner;
    public final HashMap<Integer, Entry> entries = new HashMap<>();
}
