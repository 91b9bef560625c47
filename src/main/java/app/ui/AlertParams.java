/*
 * A plain mutable bag that callers fill in before DialogBuilder.create; a null button text means
 * that button is not added, and null items means no list.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

// What a DialogBuilder's dialog shows: texts, buttons, list items and their listeners.
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    /**
     * Set on the dialog as its cancel listener, so it runs on back or an outside touch.
     */
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
