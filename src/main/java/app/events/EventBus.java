/*
 * dispatch accepts a target and does nothing with it.
 */
package app.events;

public final class EventBus {
    public void dispatch(EventTarget target) {
    }
}
