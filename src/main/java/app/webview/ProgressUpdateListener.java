/*
 * Copies each animated integer into both the setup's progress field and its bar, keeping the two
 * equal so the end listener can test for 100.
 */
package app.webview;

import android.animation.ValueAnimator;

// Moves the setup's progress bar with the animator: kind 0 WebViewSetup, kind 1 WebViewSetup2.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object setup;

    public ProgressUpdateListener(int kind, Object setup) {
        this.kind = kind;
        this.setup = setup;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; a float animator
        // would fail this cast.
        int value = (Integer) animation.getAnimatedValue();
        switch (kind) {
            case 0:
                WebViewSetup webViewSetup = (WebViewSetup) setup;
                webViewSetup.progress = value;
                webViewSetup.progressBar.setProgress(value);
                break;
            default:
                WebViewSetup2 webViewSetup2 = (WebViewSetup2) setup;
                webViewSetup2.progress = value;
                webViewSetup2.progressBar.setProgress(value);
        }
    }
}
