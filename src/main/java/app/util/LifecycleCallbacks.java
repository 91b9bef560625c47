/*
 * Abstract base for activity lifecycle callbacks that carries one free value slot.
 */
package app.util;

import android.app.Application;

public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object value;
}
