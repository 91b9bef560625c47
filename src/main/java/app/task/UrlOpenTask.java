package app.task;

import android.app.Activity;

import app.browser.Helpers;
import app.browser3.MainActivity;

// resolveRedirect's last step, on the main thread: kind 3 shows the download footer for the address.
public final class UrlOpenTask implements Runnable {
    public final MainActivity activity;
    public final Activity context;
    public final String url;
    public final int kind;

    public UrlOpenTask(MainActivity activity, Activity context, String url, int kind) {
        this.activity = activity;
        this.context = context;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Helpers.showPanel(context, url);
    }
}
