/*
 * Runs when a progress animation ends and hides the bar only if the owning setup's stored progress
 * reached 100, so a bar stopped partway stays visible.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ProgressBar;

// Hides the setup's progress bar once its animation has reached 100: kind 0 WebViewSetup, kind 1 WebViewSetup2.
public final class ProgressEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object setup;

    public ProgressEndListener(int kind, Object setup) {
        this.kind = kind;
        this.setup = setup;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int progress;
        ProgressBar bar;
        // Kind chooses the cast, and any kind other than 0 is treated as WebViewSetup2.
        switch (kind) {
            case 0:
                progress = ((WebViewSetup) setup).progress;
                bar = ((WebViewSetup) setup).progressBar;
                break;
            default:
                progress = ((WebViewSetup2) setup).progress;
                bar = ((WebViewSetup2) setup).progressBar;
        }
        // progress is written by ProgressUpdateListener on every frame, so an animation that ended
        // at 95 leaves the bar showing.
        if (progress == 100) {
            bar.setVisibility(ProgressBar.GONE);
        }
    }
}
