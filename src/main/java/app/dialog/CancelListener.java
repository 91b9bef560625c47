package app.dialog;

import android.content.DialogInterface;

import app.browser3.MainActivity;

// Cancelling the file chooser dialog answers the page with no file.
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public CancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelFileChooser();
    }
}
