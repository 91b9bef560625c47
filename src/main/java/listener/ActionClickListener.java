/*
 * One listener class serves three scanner buttons, chosen by kind at construction; any kind other
 * than 0 or 1 closes the activity.
 */
package listener;

import android.content.Intent;
import android.view.View;

import app.browser.core.scan.activity.TorchActivity;

// The scanner's buttons: 0 picks an image to decode (request 100), 1 turns the torch on or off, 2 closes the scanner.
public final class ActionClickListener implements View.OnClickListener {
    public final TorchActivity activity;
    public final int kind;

    public ActionClickListener(TorchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picked image returns through the activity's onActivityResult with request
                // code 100.
                activity.startActivityForResult(intent, 100);
                break;
            case 1:
                // The flag is flipped before toggleFlash runs, so toggleFlash sees the new state.
                activity.torchOn = !activity.torchOn;
                activity.toggleFlash();
                break;
            default:
                activity.finish();
        }
    }
}
