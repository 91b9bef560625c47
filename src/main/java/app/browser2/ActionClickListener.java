/*
 * Handles clicks for several kinds of target, chosen by the kind fixed at construction: running a
 * menu action handler, selecting a toolbar menu item, starting a download, or copying an
 * EditText's text to the clipboard. Each constructor sets kind, source and host together. onClick
 * then casts source and host back to the types that kind expects, so a mismatched pairing fails
 * with ClassCastException only when the click happens. The constant strings for the download path,
 * the error text, the service name and the toast text go through decodePayload and then
 * StringDecoder.decode before they are used.
 */
package app.browser2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;

import action.MenuActionHandler;
import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import app.dialog.DownloadProgressListener;
import download.AppHolder;
import download.ProgressInfo;
import download.Registry;
import menu.MenuItemImpl;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 runs the MenuActionHandler held in host, 1 selects the menu
     * item, 2 starts a download, and any other value copies text to the clipboard.
     */
    public final int kind;

    /**
     * Meaning depends on kind: the MenuPresenter for kind 1, the MainActivity for kind 2, and the
     * EditText for the clipboard branch.
     */
    public final Object source;

    /**
     * Meaning depends on kind: the MenuActionHandler for kind 0, the MenuItemImpl for kind 1, the
     * URL String for kind 2, and the Activity for the clipboard branch.
     */
    public final Object host;

    /**
     * Builds the MenuItemImpl once, from the toolbar's context and the presenter's title, so every
     * click on this listener selects the same item instance.
     */
    public ActionClickListener(final MenuPresenter presenter) {
        this.kind = 1;
        this.source = presenter;
        this.host = new MenuItemImpl(presenter.toolbar.getContext(), presenter.title);
        token();
    }

    /**
     * General constructor. The caller must pair kind with matching objects: kind 0 needs a
     * MenuActionHandler as host, and kind 2 needs a MainActivity as source and a URL String as
     * host.
     */
    public ActionClickListener(final KeyEvent.Callback source, final Object host, final int kind) {
        this.kind = kind;
        this.source = source;
        this.host = host;
        token();
    }

    /**
     * Kind 3 has no case of its own, so clicks reach the default branch and copy this field's
     * text.
     */
    public ActionClickListener(final Activity activity, final EditText editText) {
        this.kind = 3;
        this.host = activity;
        this.source = editText;
        token();
    }

    /**
     * Base64-decodes the input, keeps the part after the separator, unescapes \' and \n and drops \r.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodePayload(final String encoded) {
        // Only the element between the first and second separator survives. For decoded text
        // "A<sep>B<sep>C" the result is "B", and "C" is dropped.
        String part;
        try {
            Calendar.getInstance();
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which
            // the catch turns into returning the input unchanged.
            final byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptySet();
            final String str = new String(data);
            token();
            consume("\ue7c8\u01d4\u0101", "\ue7c8\u01d4\u0101");
            // split drops trailing empty strings, so decoded text with no separator, or with a
            // separator only at its end such as "A<sep>", leaves a single element. parts[1] then
            // throws, and the input comes back unchanged.
            final String[] parts = str.split("\ue7c8\u01d4\u0101");
            SystemClock.elapsedRealtime();
            part = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        Calendar.getInstance();
        token();
        Calendar.getInstance();
        token();
        consume("'", "'");
        // Escapes are replaced in a fixed order. For example, the text it\'s\nok\r becomes "it's",
        // a real newline, then "ok", with the trailing \r removed.
        String result = part.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        token();
        consume("\\n", "\\n");
        token();
        Collections.emptySet();
        result = result.replace("\\n", "\n");
        Thread.currentThread();
        token();
        Thread.currentThread();
        token();
        consume("", "");
        // A literal backslash-r pair is deleted rather than turned into a carriage return.
        result = result.replace("\\r", "");
        Collections.emptySet();
        token();
        return result;
    }

    /** Takes two strings and does nothing with them. */
    public static void consume(final String first, final String second) {}

    /** Returns a fixed marker string; callers ignore the result. */
    public static String token() {
        return "g1p54b12tepcqiaxgau93";
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0:
                {
                    ((MenuActionHandler) this.host).handle();
                    token();
                    return;
                }
            case 1:
                {
                    // Forwards the click as a menu item selection once the menu is prepared.
                    final MenuPresenter presenter = (MenuPresenter) this.source;
                    final Window.Callback windowCallback = presenter.windowCallback;
                    if (windowCallback != null && presenter.menuPrepared) {
                        // If the window callback is missing or the menu is not yet prepared, the
                        // click is dropped without any effect.
                        windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (MenuItemImpl) this.host);
                    }
                    token();
                    return;
                }
            case 2:
                {
                    // Calling getClass on the registry throws NullPointerException if the
                    // singleton is null, before any download is configured.
                    final Registry registry = AppHolder.instance;
                    final String url = (String) this.host;
                    registry.getClass();
                    final ProgressInfo info = new ProgressInfo(url);
                    token();
                    // The path, the directory flag and the null file name are all set before
                    // start, because start is called only after this configuration.
                    info.path = StringDecoder.decode(decodePayload("x5pmxIPun4jHlMSBN3ArSVpzU054NWpIbU1TREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzhlWXg1akVnMlpoeEk4Pe6fiMeUxIHHnGLEgw=="));
                    info.asDirectory = true;
                    info.fileName = null;
                    // The two interval values are passed to the download layer as they stand, and
                    // their units are decided there.
                    info.progressInterval = 300;
                    info.core.timing.interval = 400;
                    // The progress listener receives this click listener as its constructor
                    // argument.
                    info.listener = new DownloadProgressListener(this);
                    // If the task already reports itself as started, this throws
                    // IllegalStateException with the decoded message instead of starting the task
                    // a second time.
                    if (info.started) {
                        token();
                        consume("x5bHmMSF7p+Ix5TEgXc3eGl4SS9IbU1lWXhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1akhtTVNEeDVidW40akVrUT097p+Ix5TEgceYxavEhQ==",
                                "x5bHmMSF7p+Ix5TEgXc3eGl4SS9IbU1lWXhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1akhtTVNEeDVidW40akVrUT097p+Ix5TEgceYxavEhQ==");
                        final String message = StringDecoder.decode(decodePayload("x5bHmMSF7p+Ix5TEgXc3eGl4SS9IbU1lWXhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1akhtTVNEeDVidW40akVrUT097p+Ix5TEgceYxavEhQ=="));
                        throw new IllegalStateException(message);
                    }
                    // The footer buttons are toggled only after start returns, so if start throws,
                    // both buttons keep their previous state.
                    info.start();
                    final MainActivity activity = (MainActivity) this.source;
                    activity.footerButtonA.setEnabled(false);
                    activity.footerButtonB.setEnabled(true);
                    token();
                    return;
                }
            default:
                {
                    // Copies the text field's content to the clipboard and confirms with a toast.
                    final Activity activity = (Activity) this.host;
                    token();
                    consume("7p+Ix5TEh+6fiMeUxIF3N3hreEpISG1NZVl4SU5qYkdsd1ltOWhjbVRIbU1lWXhJTmg3cCtJeEpNPe6fiMeUxIFlx5jEhw==",
                            "7p+Ix5TEh+6fiMeUxIF3N3hreEpISG1NZVl4SU5qYkdsd1ltOWhjbVRIbU1lWXhJTmg3cCtJeEpNPe6fiMeUxIFlx5jEhw==");
                    // The result is cast to ClipboardManager, so a decoded name that returns any
                    // other service would throw ClassCastException here.
                    final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(StringDecoder.decode(decodePayload("7p+Ix5TEh+6fiMeUxIF3N3hreEpISG1NZVl4SU5qYkdsd1ltOWhjbVRIbU1lWXhJTmg3cCtJeEpNPe6fiMeUxIFlx5jEhw==")));
                    final EditText text = (EditText) this.source;
                    // The field's current text is used both as the clip label and as the clip
                    // content.
                    clipboard.setPrimaryClip(ClipData.newPlainText(text.getText(), text.getText()));
                    token();
                    // The confirmation toast is shown only after setPrimaryClip has returned.
                    Toast.makeText(activity,
                            StringDecoder.decode(decodePayload("xavDusSJ7p+Ix5TEgXg1akhtTVNUeDVqSG1NU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL3g1akhtTVNEeDVqRnE4U1bun4jHlMSBYsO5xIk=")),
                            Toast.LENGTH_SHORT).show();
                    token();
                    return;
                }
        }
    }
}
