package download;

import java.util.ArrayList;
import java.util.List;

// The downloads that are running; guarded by lock.
public final class Registry {
    public static final Object lock = new Object();
    public final List<ProgressInfo> running = new ArrayList<>();
}
