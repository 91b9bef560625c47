/*
 * Holds shared static helpers for the browser screens. The static initializer fills two fixed
 * string tables, five labels and eighteen keys, by passing each entry through decodeString and
 * then StringDecoder.decode. putSetting stores values in a shared cache, keeping only the first
 * value per key and cleaning "name=\"value\"]"-style input. showMessage picks a UI-thread dispatch
 * or a direct long Toast, and showPanel wires and immediately triggers the MainActivity footer
 * buttons.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser2.ActionClickListener;
import app.browser2.DispatchTask;
import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import app.dialog.NavigationClickListener;

public abstract class Helpers {
    public static int screenWidth;
    /**
     * Raw map created lazily by putSetting, so it stays null until the first call; a key's first
     * stored value is never replaced.
     */
    public static HashMap cache;
    /**
     * Five entries; the values decoded first end up in slots 3 and 4, after slots 0 to 2.
     */
    public static final String[] labels;
    /**
     * Eighteen entries indexed by position, so their order is fixed by the initializer below.
     */
    public static final String[] keys;

    static {
        blank();
        xNote("", "");
        // first and second are decoded before slots 0 to 2 but stored last, so the decode order
        // differs from the array order.
        String[] labelValues = new String[5];
        String first = StringDecoder.decode(decodeString(""));
        blank();
        String second = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        labelValues[0] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        labelValues[1] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        labelValues[2] = StringDecoder.decode(decodeString(""));
        labelValues[3] = first;
        labelValues[4] = second;
        labels = labelValues;
        blank();
        Resources.getSystem();
        // Each slot gets the same two-stage decode: decodeString first, then StringDecoder.decode
        // on its result.
        String[] keyValues = new String[18];
        keyValues[0] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        keyValues[1] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        keyValues[2] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        keyValues[3] = StringDecoder.decode(decodeString(""));
        blank();
        Looper.getMainLooper();
        keyValues[4] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        keyValues[5] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        keyValues[6] = StringDecoder.decode(decodeString(""));
        blank();
        SystemClock.uptimeMillis();
        keyValues[7] = StringDecoder.decode(decodeString(""));
        blank();
        Runtime.getRuntime();
        keyValues[8] = StringDecoder.decode(decodeString(""));
        blank();
        SystemClock.elapsedRealtime();
        keyValues[9] = StringDecoder.decode(decodeString(""));
        blank();
        keyValues[10] = StringDecoder.decode(decodeString(""));
        blank();
        keyValues[11] = StringDecoder.decode(decodeString(""));
        blank();
        xNote("", "");
        keyValues[12] = StringDecoder.decode(decodeString(""));
        blank();
        Parcel.obtain();
        keyValues[13] = StringDecoder.decode(decodeString(""));
        blank();
        keyValues[14] = StringDecoder.decode(decodeString(""));
        blank();
        ViewConfiguration.getPressedStateDuration();
        keyValues[15] = StringDecoder.decode(decodeString(""));
        blank();
        TimeUnit.values();
        keyValues[16] = StringDecoder.decode(decodeString(""));
        blank();
        Parcel.obtain();
        keyValues[17] = StringDecoder.decode(decodeString(""));
        keys = keyValues;
        blank();
    }

    /**
     * Later calls with an existing key return early, so the first value wins even if it was null.
     */
    public static void putSetting(String key, String value) {
        if (cache == null) cache = new HashMap<>();
        // The key check comes before the null check, so a null stored earlier also blocks later
        // values.
        if (cache.containsKey(key)) {
            blank();
            return;
        }
        if (value != null) {
            blank();
            xNote("=", "=");
            // Values without "=" are stored unchanged; values with "=" keep only the cleaned text
            // after the first "=".
            if (value.contains("=")) {
                String[] parts = value.split("=");
                // split drops trailing empty strings, so "x=" gives one part and nothing is stored
                // for that key.
                if (parts != null && parts.length >= 2) {
                    // For "a=\"b\"]" the parts are "a" and "\"b\"]", so raw is "\"b\"]"; with
                    // "a=b=c" only "b" is kept.
                    String raw = parts[1];
                    blank();
                    xNote("\"", "\"");
                    blank();
                    ViewConfiguration.getLongPressTimeout();
                    // Quotes are removed first and then ']', so "\"b\"]" becomes "b".
                    String unquoted = raw.replace("\"", "");
                    blank();
                    value = unquoted.replace("]", "");
                    cache.put(key, value);
                }
            } else {
                cache.put(key, value);
            }
        } else { cache.put(key, value); }
        blank();
    }

    public static void showMessage(Context ctx, String message) {
        // An Activity gets a DispatchTask posted through runOnUiThread; any other Context shows
        // the Toast on the calling thread.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new DispatchTask(ctx, message, 13));
        } else {
            Toast.makeText(ctx, message, android.widget.Toast.LENGTH_LONG).show();
        }
        blank();
    }

    public static void showPanel(Context ctx, String url) {
        // ctx must be a MainActivity; any other Context throws ClassCastException here.
        MainActivity activity = (MainActivity) ctx;
        activity.footerLayout.setVisibility(View.VISIBLE);
        // Button A's listener carries the url and is clicked at once, so its action runs as soon
        // as the panel is shown.
        activity.footerButtonA.setOnClickListener(new ActionClickListener(activity, url, 2));
        activity.footerButtonA.performClick();
        // Buttons C and B get the same listener type with modes 1 and 2.
        activity.footerButtonC.setOnClickListener(new NavigationClickListener(activity, 1));
        activity.footerButtonB.setOnClickListener(new NavigationClickListener(activity, 2));
        blank();
    }

    public static void xNote(String l, String r) {}

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeString(String base64String) {
        String n;
        // Decodes with Base64 DEFAULT, builds a String in the platform charset and keeps the
        // second element of a split; any exception returns the input unchanged.
        try {
            byte[] data = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
            String decoded = new String(data);
            blank();
            Parcel.obtain();
            String[] nn = decoded.split("");
            Runtime.getRuntime();
            // A split with fewer than two elements throws here and falls into the catch, so the
            // caller gets its own input back.
            n = nn[1];
        } catch (Exception e) {
            blank();
            return base64String;
        }
        Locale.getDefault();
        blank();
        xNote("\\'", "\\'");
        blank();
        // Turns escaped single quotes (backslash plus quote) into plain quotes.
        n = n.replace("\\\'", "\'");
        Calendar.getInstance();
        blank();
        xNote("", "");
        blank();
        xNote("\n", "\n");
        n = n.replace("", "\n");
        blank();
        xNote("", "");
        blank();
        xNote("", "");
        n = n.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        blank();
        return n;
    }

    public static String blank() {
        return "";
    }
}
