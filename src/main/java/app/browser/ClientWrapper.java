/*
 * Wraps a raw HashMap presized to the constructor's capacity; dispatch does nothing and current
 * always returns null.
 */
package app.browser;

import java.util.HashMap;
import java.util.LinkedList;

import app.events.EventTarget;

public final class ClientWrapper {
    public final HashMap handlers;

    public ClientWrapper(int capacity) {
        this.handlers = new HashMap(capacity);
    }

    public static void dispatch(LinkedList list, androidx.fragment.app.u_2 item) {
    }

    public EventTarget current() {
        return null;
    }
}
