/*
 * Mutable pairing of an integer id with any target object.
 */
package app.registry;

public final class Entry {
    public int id;
    public Object target;
}
