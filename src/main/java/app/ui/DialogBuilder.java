/*
 * Callers fill params and then call create, which copies them into a new DialogHolder and returns
 * it without showing it. setPositiveListener is the only member that sets a text itself, taking it
 * from the OK string resource.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.R;

// Builds an AlertDialog (DialogHolder) from its params.
public final class DialogBuilder {
    public final AlertParams params;

    public DialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public final void setPositiveListener(DialogInterface.OnClickListener listener) {
        params.positiveText = params.context.getText(R.string.ok);
        params.positiveListener = listener;
    }

    public final DialogHolder create() {
        AlertParams p = this.params;
        DialogHolder dialog = new DialogHolder(p.context);
        dialog.setTitle(p.title);
        dialog.setMessage(p.message);
        // Each button is added only when its text is set, so a listener with no text adds nothing.
        if (p.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        }
        if (p.neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, p.neutralText, p.neutralListener);
        }
        if (p.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        }
        if (p.items != null) {
            // a picked item goes to the items listener and closes the dialog
            ListView list = new ListView(p.context);
            list.setAdapter(new ArrayAdapter<>(p.context, android.R.layout.simple_list_item_1, p.items));
            // The position is passed as which, so listeners get the tapped item's index, 0 for the
            // first; itemsListener must be set whenever items is.
            list.setOnItemClickListener((parent, view, position, id) -> {
                p.itemsListener.onClick(dialog, position);
                dialog.dismiss();
            });
            dialog.setView(list);
        }
        // A null cancel listener just leaves cancelling with no callback.
        dialog.setOnCancelListener(p.cancelListener);
        return dialog;
    }
}
