/*
 * Collects thin static wrappers around platform calls that exist only on newer Android API levels,
 * so callers reach them through one place. Each wrapper carries @SuppressLint("NewApi") to silence
 * the lint check and performs no version check of its own. Callers must test Build.VERSION.SDK_INT
 * first, as the torch click handler does before requestActivityPermissions. A Base64 text decoder,
 * a fixed marker string and a no-op sit alongside the wrappers.
 */
package compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import app.browser3.MainActivity;

public abstract class SystemCompat {

    /**
     * PREVIEW_SDK_INT is 0 on release builds and non-zero only on preview builds of the platform.
     */
    @SuppressLint("NewApi")
    public static int getPreviewSdkInt() {
        return Build.VERSION.PREVIEW_SDK_INT;
    }

    @SuppressLint("NewApi")
    public static int checkContextPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    @SuppressLint("NewApi")
    public static int getWebErrorCode(WebResourceError error) {
        return error.getErrorCode();
    }

    @SuppressLint("NewApi")
    public static int checkActivityPermission(MainActivity main, String permission) {
        return main.checkSelfPermission(permission);
    }

    @SuppressLint("NewApi")
    public static Network getActiveNetwork(ConnectivityManager connectivityManager) {
        return connectivityManager.getActiveNetwork();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String b64Splitter = "\u01d6\u01d8\u0111", decoded, prefix = "", postfix = "";
        try {
            // split takes a regular expression. This separator has no metacharacters, so it
            // matches literally.
            String[] parts = new String(Base64.decode(text, Base64.DEFAULT)).split(prefix + b64Splitter + postfix);
            // Element 1 is the text between the first and second separator. With no separator,
            // parts has one element, this index throws, and the catch returns the input.
            decoded = parts[1];
        } catch (Exception e) {
            return text;
        }
        // Turns \' into a quote and \n into a newline and drops \r, so the decoded characters
        // a\'b\n become a'b followed by a line break.
        return decoded.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
    }

    @SuppressLint("NewApi")
    public static ThemedSpinnerAdapter asSpinnerAdapter(Object adapter) {
        // The cast throws ClassCastException for an object that is not a ThemedSpinnerAdapter, so
        // check with isSpinnerAdapter first.
        return (ThemedSpinnerAdapter) adapter;
    }

    @SuppressLint("NewApi")
    public static CharSequence getWebErrorDescription(WebResourceError error) {
        return error.getDescription();
    }

    @SuppressLint("NewApi")
    public static String getBaseOs() {
        return Build.VERSION.BASE_OS;
    }

    public static String getMarker() {
        return "dl0wahhbwyuhnnzp2qu2f0ixkvhizhu5";
    }

    @SuppressLint("NewApi")
    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }

    @SuppressLint("NewApi")
    public static void requestActivityPermissions(Activity main, String[] permissions) {
        // Request code 100 comes back to the activity's onRequestPermissionsResult with the user's
        // answer. The call returns before the user responds.
        main.requestPermissions(permissions, 100);
    }

    @SuppressLint("NewApi")
    public static boolean isSpinnerAdapter(Object adapter) {
        return adapter instanceof ThemedSpinnerAdapter;
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
    }

    @SuppressLint("NewApi")
    public static String getSecurityPatch() {
        return Build.VERSION.SECURITY_PATCH;
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
    }

    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
    }

    @SuppressLint("NewApi")
    public static void setCutoutMode(WindowManager.LayoutParams attrs) {
        // SHORT_EDGES lets the window draw into a display cutout on the short screen edges. The
        // field exists from API 28 and matters only once these params are applied to the window.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * Does nothing, and both arguments are ignored.
     */
    public static void recordPair(String x, String y) {
        return;
    }
}
