/*
 * Shows a short toast; the caller must be on a thread with a Looper, normally the main thread.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
