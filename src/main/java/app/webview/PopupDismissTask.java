/*
 * A one-shot timer whose only effect is closing the given popup window when it runs out.
 */
package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

// Dismisses the fullscreen popup three seconds after start().
public final class PopupDismissTask extends CountDownTimer {
    public final PopupWindow popup;

    public PopupDismissTask(PopupWindow popup) {
        // 3000 ms in total with a tick every 1000 ms; only onFinish acts, so the ticks do nothing.
        super(3000, 1000);
        this.popup = popup;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        popup.dismiss();
    }
}
