/*
 * close is dismiss under another name; the class adds nothing else to AlertDialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

// The dialog a DialogBuilder creates.
public final class DialogHolder extends AlertDialog {

    public DialogHolder(Context context) {
        super(context);
    }

    public final void close() {
        dismiss();
    }
}
