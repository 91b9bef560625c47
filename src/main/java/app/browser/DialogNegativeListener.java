package app.browser;

import android.content.DialogInterface;
import android.os.Process;

// The notice's Cancel button: closes the notice, or ends the app when the notice may not be closed.
public final class DialogNegativeListener implements DialogInterface.OnClickListener {
    public final boolean closable;

    public DialogNegativeListener(boolean closable) {
        this.closable = closable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (closable) {
            dialog.dismiss();
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}
