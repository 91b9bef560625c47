package camera;

import android.hardware.Camera;
import android.os.Handler;

// Hands one preview frame (data, width, height) to handler as messageId, then waits for the next request.
public final class FrameCallback implements Camera.PreviewCallback {
    public final CameraManager manager;
    public Handler handler;
    public int messageId;

    public FrameCallback(CameraManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (!manager.oneShotPreview) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
            handler = null;
        }
    }
}
