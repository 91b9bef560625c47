package state;

import download.AppHolder;
import download.ProgressInfo;

// The footer's cancel and close: stops every running download.
public final class Registry {
    public static void reset() {
        synchronized (download.Registry.lock) {
            for (ProgressInfo info : AppHolder.instance.running) {
                info.canceled = true;
            }
            AppHolder.instance.running.clear();
        }
    }
}
