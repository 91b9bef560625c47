package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;


import java.util.Collection;

import app.browser.core.scan.activity.TorchActivity;
import camera.CameraManager;
import ui.MainHandler;

import com.mobile.scanner.R;

// The scanner's capture loop on the main thread: starts the preview and the decode thread (worker), asks for a
// frame at a time until one holds a code, then hands its text to the browser and closes the scanner.
// state: 1 previewing, 2 succeeded, 3 done (set by TorchActivity.onPause).
public final class CaptureHandler extends Handler {
    public static final int DECODE = 1;
    public static final int AUTO_FOCUS = 2;
    public final TorchActivity activity;
    public final DecodeThread worker;
    public int state;

    public CaptureHandler(TorchActivity activity, Collection<BarcodeFormat> formats, String charset) {
        super(Looper.getMainLooper());
        this.activity = activity;
        worker = new DecodeThread(this, formats, charset);
        worker.start();
        state = 1;
        CameraManager.instance.startPreview();
        CameraManager.instance.requestPreviewFrame(worker.getHandler(), DECODE);
        CameraManager.instance.requestAutoFocus(this, AUTO_FOCUS);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == AUTO_FOCUS) {
            if (state == 1) {
                CameraManager.instance.requestAutoFocus(this, AUTO_FOCUS);
            }
        } else if (msg.what == R.id.decode_succeeded) {
            state = 2;
            MainHandler.deliver(activity, msg.obj);
        } else if (msg.what == R.id.decode_failed) {
            CameraManager.instance.requestPreviewFrame(worker.getHandler(), DECODE);
        }
    }
}
