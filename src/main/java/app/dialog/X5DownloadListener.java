package app.dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser2.DispatchTask;
import app.browser3.MainActivity;

// The TBS web view's download listener.
public final class X5DownloadListener implements DownloadListener {
    public final MainActivity activity;

    public X5DownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // off the UI thread: DispatchTask 9 sends a not-allowed address outside, an allowed one goes to resolveRedirect
        new Thread(() -> {
            new DispatchTask(this, 9, url).run();
            if (MainActivity.isAllowedUrl(activity, url)) {
                activity.resolveRedirect(activity, url);
            }
        }).start();
    }
}
