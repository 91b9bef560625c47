package app.browser.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class BrowserApp extends Application {
    public static BrowserApp instance;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    // Set while a page's video is fullscreen; the back key clears it.
    public static boolean videoFullscreen;
    public static boolean attached;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadId = Process.myTid();
    }
}
