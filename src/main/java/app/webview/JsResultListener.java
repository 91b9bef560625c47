/*
 * Answers a JavaScript alert or confirm dialog for whichever web view raised it. The constructor
 * used sets exactly one of the two result fields, and a button click confirms or cancels that one
 * result.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// A JS alert/confirm dialog's button: kinds 1 and 3 confirm the page's result, 0 and 2 cancel it.
// Takes the system view's or the TBS view's JsResult.
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final android.webkit.JsResult result;
    public final JsResult x5Result;
    public final int kind;

    public JsResultListener(android.webkit.JsResult result, int kind) {
        this.result = result;
        this.x5Result = null;
        this.kind = kind;
    }

    public JsResultListener(JsResult result, int kind) {
        this.result = null;
        this.x5Result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any kind other than 1 or 3, including an unknown one, falls to cancel; for example kind
        // 2 cancels.
        switch (kind) {
            case 1:
            case 3:
                // With the TBS constructor, result is null, so the x5Result branch runs.
                if (result != null) {
                    result.confirm();
                } else {
                    x5Result.confirm();
                }
                break;
            default:
                if (result != null) {
                    result.cancel();
                } else {
                    x5Result.cancel();
                }
        }
    }
}
