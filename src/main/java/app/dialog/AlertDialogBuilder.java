/*
 * Callers set the public fields before show, and each call passes them to a new AlertDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// A two-button AlertDialog filled in through its fields; the back key does what the negative button does.
public final class AlertDialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public final void show() {
        // Cancelling with back or an outside touch calls the negative listener with
        // BUTTON_NEGATIVE, so negativeListener must be set before show or the cancel throws
        // NullPointerException.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(dialog -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE))
                .show();
    }
}
