/*
 * Ignores which button fired and asks the system to view the stored address.
 */
package app.browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.browser3.MainActivity;

// The notice's OK button: opens the notice's address.
public final class DialogPositiveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public DialogPositiveListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uri.parse takes any string without checking it; if no installed app can view the result,
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
