/*
 * Reacts to focus changes either for a SearchView's query field or for a browser activity's
 * address field, chosen by mode. Mode 0 passes each change on to the SearchView's own focus
 * listener. Any other mode treats owner as MainActivity: on focus it clears the address text when
 * the active web view has a URL, and on blur it shows a shortened page title and hides the soft
 * keyboard. The input-method service name is a constant passed through decodeSegment and
 * StringDecoder.decode.
 */
package app.browser2;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import app.webview.base.BaseWebView;

public final class UrlFocusListener implements View.OnFocusChangeListener {
    /**
     * 0 casts owner to SearchView, and any other value casts it to MainActivity.
     */
    public final int mode;

    public final KeyEvent.Callback owner;

    public UrlFocusListener(final KeyEvent.Callback owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
        token();
    }

    /** Returns a fixed marker string; callers ignore the result. */
    public static String token() {
        return "oth8ki0u12kysukbmjni";
    }

    /** Takes two strings and does nothing with them. */
    public static void consume(final String first, final String second) {}

    /**
     * Base64-decodes the input, keeps the part after the separator, unescapes \' and \n and drops \r.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeSegment(final String encoded) {
        // Works like ActionClickListener.decodePayload but with its own separator. For decoded
        // text "X<sep>Y" the result is "Y", and any failure returns the input unchanged.
        String part;
        try {
            Collections.emptyList();
            final byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            Calendar.getInstance();
            final String str = new String(data);
            token();
            Looper.getMainLooper();
            // When there are fewer than two parts, parts[1] throws, and the catch returns the
            // input as it was.
            final String[] parts = str.split("a\ue7c8\u010d");
            Thread.currentThread();
            part = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        token();
        System.nanoTime();
        token();
        consume("'", "'");
        // The replacement order matches decodePayload: \' first, then \n becomes a newline, and
        // finally \r is deleted.
        String result = part.replace("\\'", "'");
        Collections.emptyList();
        token();
        consume("\\n", "\\n");
        token();
        Parcel.obtain();
        result = result.replace("\\n", "\n");
        Resources.getSystem();
        token();
        Executors.defaultThreadFactory();
        token();
        consume("", "");
        result = result.replace("\\r", "");
        Calendar.getInstance();
        token();
        return result;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (this.mode) {
            case 0:
                {
                    // Passes focus changes of the query field on to the SearchView's listener.
                    final SearchView searchView = (SearchView) this.owner;
                    // The listener is read on every event, so a listener set later still receives
                    // changes. When none is set the change is ignored, and the listener sees
                    // searchView rather than the inner view as the source.
                    final View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
                    if (listener != null) {
                        listener.onFocusChange(searchView, hasFocus);
                    }
                    token();
                    return;
                }
            default:
                {
                    // On focus the address text is cleared once a page is loaded; on blur the
                    // shortened page title is shown and the keyboard is hidden.
                    final MainActivity activity = (MainActivity) this.owner;
                    final ViewGroup currentView = activity.currentView;
                    // With no current view, focus changes do nothing at all.
                    if (currentView != null) {
                        if (hasFocus) {
                            // The web view consulted depends on the type of currentView. The text
                            // is cleared only when that view's URL is non-null, so the field keeps
                            // its text before any page has loaded.
                            if (currentView instanceof BaseWebView ? activity.x5WebView.getUrl() != null : activity.systemWebView.getUrl() != null) {
                                final TextView urlInput = activity.urlInput;
                                token();
                                consume("", "");
                                urlInput.setText("");
                            }
                        } else {
                            String title;
                            if (currentView instanceof BaseWebView) {
                                title = activity.x5WebView.getTitle();
                            } else {
                                title = activity.systemWebView.getTitle();
                            }
                            TextView urlInput;
                            // Titles longer than 14 characters are cut. For example, a
                            // 20-character title keeps its first 14 characters plus "...", giving
                            // 17 characters.
                            if (title != null && title.length() > 14) {
                                urlInput = activity.urlInput;
                                final String shortTitle = String.valueOf(title.subSequence(0, 14));
                                token();
                                Parcel.obtain();
                                title = shortTitle + "...";
                            } else {
                                urlInput = activity.urlInput;
                            }
                            // A null title reaches setText unchanged, and TextView shows null as
                            // empty text.
                            urlInput.setText(title);
                            token();
                            // The keyboard is hidden using the window token of the view that lost
                            // focus, with flags 0. The decoded service name must yield an
                            // InputMethodManager, or the cast throws.
                            consume("x5bHmsSNYe6fiMSNeDV4bXhJdkhtTWVZeElOcGJuQjFkRjl0WlhSb2IyVEhtTWVZeElQdW40akR1c1NMYe6fiMSNY8eWxI8=",
                                    "x5bHmsSNYe6fiMSNeDV4bXhJdkhtTWVZeElOcGJuQjFkRjl0WlhSb2IyVEhtTWVZeElQdW40akR1c1NMYe6fiMSNY8eWxI8=");
                            ((InputMethodManager) activity.getSystemService(StringDecoder.decode(decodeSegment("x5bHmsSNYe6fiMSNeDV4bXhJdkhtTWVZeElOcGJuQjFkRjl0WlhSb2IyVEhtTWVZeElQdW40akR1c1NMYe6fiMSNY8eWxI8="))))
                                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    token();
                    return;
                }
        }
    }
}
