/*
 * Runs a countdown tied to the main activity, and the action code picks what each tick and the
 * finish do. With action 0, each tick writes the whole seconds left into the activity's title
 * view, and the finish loads the device URL. Any other action re-applies the portrait or landscape
 * orientation from ScreenSettings on every tick and does nothing at the finish. Nothing happens
 * until the caller calls start(), as with any CountDownTimer.
 */
package app.dialog;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.Base64;

import app.browser3.ScreenSettings;
import app.browser3.MainActivity;

public final class CountdownTimerHelper extends CountDownTimer {

    public final MainActivity activity;
    /**
     * Selects the branch in both onTick and onFinish: 0 is the countdown-then-load case, and every
     * other value is the orientation case.
     */
    public final int action;

    public CountdownTimerHelper(MainActivity activity, long millisInFuture, long countDownInterval, int action) {
        super(millisInFuture, countDownInterval);
        this.action = action;
        this.activity = activity;
    }

    public static String getMarkerText() {
        return "zficvlqnwzqwhgh27moja86f931xhppfs3ahbue0c6";
    }

    public static void recordPair(String x, String y) {
        return;
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String prefix = "ü", postfix = "ā", decoded;
        try {
            // Element 1 is the text after the first separator. If the separator is absent, split
            // returns one element, indexing [1] throws, and the catch hands back the input.
            decoded = new String(Base64.decode(text, Base64.DEFAULT)).split(prefix + "c" + postfix)[1];
        } catch (Exception e) {
            return text;
        }
        return decoded.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }

    @Override
    public final void onFinish() {
        switch (action) {
            case 0:
                activity.loadDeviceUrl();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (action) {
            case 0:
                // show the remaining seconds
                activity.titleView.setText(millisUntilFinished / 1000 + "");
                break;
            default:
                activity.setRequestedOrientation(ScreenSettings.portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
