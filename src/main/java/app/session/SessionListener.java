/*
 * Single callback told which Session was detached.
 */
package app.session;

public interface SessionListener {
    void onDetached(Session session);
}
