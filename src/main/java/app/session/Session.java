/*
 * Holds only the listener to notify; the field is mutable and starts null.
 */
package app.session;

public final class Session {
    public SessionListener listener;
}
