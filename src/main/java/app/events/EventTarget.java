/*
 * Empty marker interface, the return type of ClientWrapper.current.
 */
package app.events;

public interface EventTarget {
}
