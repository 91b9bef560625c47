/*
 * Loads the text of the main activity's address field when Enter is pressed, by calling the
 * activity's loadUrl. The listener never consumes a key, so the field still sees every event. A
 * static helper decodes Base64 text, keeps the segment after a fixed separator and turns escape
 * sequences back into characters.
 */
package app.dialog;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser3.MainActivity;

public final class SearchKeyListener implements View.OnKeyListener {
    public final MainActivity owner;

    public SearchKeyListener(MainActivity activity) {
        this.owner = activity;
        myTag();
    }

    public static String myTag() {
        return "j41ufkhzra3g0bly9lj";
    }

    public static void noOp(String s1, String s2) { }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter triggers a load, so one press loads the page once rather
        // than again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            owner.loadUrl(owner.urlInput.getText().toString());
        }
        // Returning false leaves the event to other handlers, including the text field itself.
        return false;
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String data) {
        String result;
        try {
            Thread.yield();
            // A failed decode, or text without the separator (split then yields one element, so
            // index 1 throws), ends in the catch below.
            byte[] decoded = Base64.decode(data, Base64.DEFAULT);
            Collections.emptyList();
            String text = new String(decoded);
            myTag();
            ViewConfiguration.getPressedStateDuration();
            String[] split = text.split("ba\u0109");
            Collections.emptyList();
            result = split[1];
        } catch (Exception ignored) {
            myTag();
            return data;
        }

        Looper.getMainLooper();
        myTag();
        Locale.getDefault();
        myTag();
        SystemClock.uptimeMillis();
        result = result.replace("\\'", "'");

        myTag();
        Looper.getMainLooper();
        myTag();
        noOp("\n", "\n");
        result = result.replace("\\n", "\n");

        TimeUnit.values();
        myTag();
        ViewConfiguration.getPressedStateDuration();
        myTag();
        noOp("", "");
        // Carriage-return escapes are dropped rather than turned into characters.
        result = result.replace("\\r", "");
        Runtime.getRuntime();
        myTag();
        return result;
    }
}
