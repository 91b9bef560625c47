package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.google.zxing.RGBLuminanceSource;

import app.alert.SystemDownloadListener;
import app.browser.core.scan.activity.TorchActivity;
import app.browser2.DispatchTask;
import app.browser3.MainActivity;
import app.dialog.X5DownloadListener;
import capture.DecodeThread;

import com.mobile.scanner.R;

// Runs later, on the main thread (kinds 10, 11) or the task executor (12); the kind picks what it does with its target.
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10: {
                // a download address the app does not keep (DispatchTask 8, system view) opens outside
                DispatchTask task = (DispatchTask) target;
                MainActivity.openIntentUrl(((SystemDownloadListener) task.target).activity, (String) task.arg);
                break;
            }
            case 11: {
                // the same for the TBS view (DispatchTask 9)
                DispatchTask task = (DispatchTask) target;
                MainActivity.openIntentUrl(((X5DownloadListener) task.target).activity, (String) task.arg);
                break;
            }
            case 12: {
                // the scanner's picked image (TorchActivity, request 100), off the UI thread: its code's text, if
                // any, goes to the scanner's handler, which closes the progress dialog
                TorchActivity activity = (TorchActivity) target;
                Bitmap bitmap = BitmapFactory.decodeFile(activity.selectedPath);
                String text = null;
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    text = DecodeThread.decode(new RGBLuminanceSource(width, height, pixels), null);
                }
                Message.obtain(activity.handler, text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
                break;
            }
            default:
                break;
        }
    }
}
