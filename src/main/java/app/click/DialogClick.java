/*
 * Kind 0 builds a view intent for the saved file, reading the file from the task's target and the
 * context from its arg; every other kind only closes the dialog.
 */
package app.click;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.browser2.DispatchTask;

// The buttons of the "file saved" dialog (DispatchTask 12): 0 opens the file, 1 closes the dialog.
public final class DialogClick implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int kind;

    public DialogClick(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            File file = (File) task.target;
            Context context = (Context) task.arg;
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any failure to start a viewer is only logged, so the dismiss below still runs.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("DialogClick", String.valueOf(e.getMessage()));
            }
        }
        dialog.dismiss();
    }
}
