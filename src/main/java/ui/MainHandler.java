package ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

import app.browser.MessageEvent;
import app.browser.core.scan.activity.TorchActivity;

import com.mobile.scanner.R;

// The scanner's main-thread handler: takes the picked image's decoding result (androidx.activity.DeferredTask kind 12),
// closes the progress dialog and, when a code was read, hands its text to the browser and closes the scanner.
public final class MainHandler extends Handler {
    public final TorchActivity activity;

    public MainHandler(TorchActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        if (msg.what == R.id.decode_succeeded) {
            deliver(activity, msg.obj);
        }
    }

    // A decoded text goes to the browser (event 33221) and the scanner closes.
    public static void deliver(TorchActivity activity, Object text) {
        MessageEvent event = new MessageEvent(33221);
        event.obj = text;
        EventBus.getDefault().post(event);
        activity.finish();
    }
}
