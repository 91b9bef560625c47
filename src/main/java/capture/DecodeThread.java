package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.mobile.scanner.R;

// The scanner's decode thread: decodes each preview frame sent to handler (CaptureHandler.DECODE: data, width,
// height; the luminance is the frame's leading Y plane) and answers the capture handler with decode_succeeded
// (the text) or decode_failed; quits on R.id.quit. readyLatch opens once handler exists.
public final class DecodeThread extends Thread {
    public final CaptureHandler owner;
    public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;

    public DecodeThread(CaptureHandler owner, Collection<BarcodeFormat> formats, String charset) {
        this.owner = owner;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
    }

    public final Handler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException ignored) {}
        return handler;
    }

    @Override
    public final void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this::handle);
        readyLatch.countDown();
        Looper.loop();
    }

    public final boolean handle(Message msg) {
        if (msg.what == R.id.quit) {
            Looper.myLooper().quit();
            return true;
        }
        int width = msg.arg1;
        int height = msg.arg2;
        String text = decode(new PlanarYUVLuminanceSource((byte[]) msg.obj, width, height, 0, 0, width, height, false), hints);
        Message.obtain(owner, text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
        return true;
    }

    // The text of the code in source, or null when it holds none.
    public static String decode(LuminanceSource source, Map<DecodeHintType, ?> hints) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
