package camera;

import android.hardware.Camera;
import android.os.Handler;

// When the camera has focused, tells handler (messageId) a little later so that it focuses again.
public final class FocusCallback implements Camera.AutoFocusCallback {
    public Handler handler;
    public int messageId;

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(messageId), 1500L);
            handler = null;
        }
    }
}
