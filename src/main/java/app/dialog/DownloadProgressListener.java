package app.dialog;

import app.R;
import app.browser2.ActionClickListener;
import app.browser3.MainActivity;
import download.ProgressInfo;

// The footer's download (ActionClickListener kind 2): progress in the footer's title; when done or failed the
// download button is back and cancel is off.
public final class DownloadProgressListener {
    public final ActionClickListener click;
    public final MainActivity activity;

    public DownloadProgressListener(ActionClickListener click) {
        this.click = click;
        this.activity = (MainActivity) click.source;
    }

    public void progress(ProgressInfo info) {
        String done = info.total > 0 ? info.soFar * 100 / info.total + "%" : info.soFar / 1024 + " KB";
        activity.titleText.setText(done + "  " + info.core.timing.speed / 1024 + " KB/s");
    }

    public void completed(ProgressInfo info) {
        activity.titleText.setText(activity.getString(R.string.ar, info.file.getPath()));
        finished();
    }

    public void failed(ProgressInfo info, Exception error) {
        activity.titleText.setText(error.toString());
        finished();
    }

    private void finished() {
        activity.footerButtonA.setEnabled(true);
        activity.footerButtonB.setEnabled(false);
    }
}
