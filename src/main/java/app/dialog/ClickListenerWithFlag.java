/*
 * The kind, fixed at construction, picks the action, and run matters only for the countdown:
 * without run, a tap on the countdown does nothing.
 */
package app.dialog;

import android.view.View;

import app.browser3.MainActivity;

// Landing screen: 0 the secondary page's back arrow, 1 the countdown text (skips to the home page when run).
public final class ClickListenerWithFlag implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean run;
    public final int kind;

    public ClickListenerWithFlag(MainActivity activity, boolean run, int kind) {
        this.activity = activity;
        this.run = run;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // The back arrow walks the web view's history first and hides the secondary
                // container only when no history is left.
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack();
                } else {
                    activity.secondaryContainer.setVisibility(View.GONE);
                }
                break;
            // Any kind other than 0 lands here.
            default:
                if (run) {
                    // Cancelling first stops the countdown from running on after the skip.
                    activity.landingCountdown.cancel();
                    activity.loadDeviceUrl();
                }
        }
    }
}
