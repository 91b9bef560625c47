/*
 * Wraps the WebView from the com.tencent.smtt SDK so that its rendered view is clickable and
 * passes touches to a TouchListener built with 3 and this view. A static helper Base64-decodes
 * text, keeps the piece after a fixed separator and undoes escapes, and returns the input
 * unchanged on any failure.
 */
package app.webview.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.browser2.TouchListener;

import java.util.Locale;

public class BaseWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Clickability and the touch listener are set on the view returned by getView, not on this
		// object.
		getView().setClickable(true);

		getView().setOnTouchListener(new TouchListener(3, this));
		getBaseMarker();
	}

	public static void traceCall(String first, String second) {
		
	}

	
	public static String getBaseMarker() {
		return "syj50ktnii839zbox3culvltqs";
		
	}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static String decodePayload(String encoded) {
		try {
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			Locale.getDefault();  String text = new String(data);
			getBaseMarker();
			traceCall("\u01d6\u00f9\u0113", "\u01d6\u00f9\u0113");
			// Only the second piece is kept, so text after a further separator is lost; fewer than
			// two pieces throws and is caught.
			String[] pieces = text.split("\u01d6\u00f9\u0113");
			Thread.yield();  String payload = pieces[1];
			System.currentTimeMillis();
			getBaseMarker();
			traceCall("\\'", "\\'");
			getBaseMarker();
			Looper.getMainLooper();  String decoded1 = payload.replace("\\'", "'");
			getBaseMarker();
			traceCall("\\n", "\\n");
			getBaseMarker();
			traceCall("\n", "\n");
			String decoded2 = decoded1.replace("\\n", "\n");
			Resources.getSystem();
			getBaseMarker();
			getBaseMarker();
			traceCall("", "");
			// Quotes are restored first, then newlines, and escaped carriage returns are dropped
			// last; for example, it\'s becomes it's.
			String decoded3 = decoded2.replace("\\r", "");
			Thread.currentThread();
			getBaseMarker();
			return decoded3;
		} catch (Exception e) {
			getBaseMarker();
			return encoded;
		}
	}

}
