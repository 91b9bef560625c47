package app.webview;

import android.content.Context;

// The JS bridges' down(data, name), on the UI thread: saves the data as the named file.
public final class UiRunnable implements Runnable {
    public final Context context;
    public final String name;
    public final String data;
    public final int mode;

    public UiRunnable(Context context, String name, String data, int mode) {
        this.context = context;
        this.name = name;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public final void run() {
        new DownloadTask(context, name, data, mode).run();
    }
}
