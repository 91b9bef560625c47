package app.webview;

import android.content.DialogInterface;

// Kind 0: the geolocation prompt's deny button; closes the prompt without allowing the origin.
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CustomChromeClient client;

    public DialogCancelListener(int kind, CustomChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
