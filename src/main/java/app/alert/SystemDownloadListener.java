package app.alert;

import android.webkit.DownloadListener;

import app.browser2.DispatchTask;
import app.browser3.MainActivity;

// The system web view's download listener.
public final class SystemDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public SystemDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // off the UI thread: DispatchTask 8 sends a not-allowed address outside, an allowed one goes to resolveRedirect
        new Thread(() -> {
            new DispatchTask(this, 8, url).run();
            if (MainActivity.isAllowedUrl(activity, url)) {
                activity.resolveRedirect(activity, url);
            }
        }).start();
    }
}
