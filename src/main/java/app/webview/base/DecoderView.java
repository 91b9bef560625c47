/*
 * Extends BaseView with a static helper that Base64-decodes text and keeps the piece after a fixed
 * separator. It then restores escaped quotes and newlines and drops escaped carriage returns. The
 * helper returns its input unchanged when any step fails.
 */
package app.webview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import widget.BaseView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

public class DecoderView extends BaseView {

	public DecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewMarker();
	}

	public static void traceStep(String first, String second) {
	}

	public static String getViewMarker() {
		return "lhhfj6zlccdd6163q70k9vh1";
	}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static String decodeConfig(String encoded) {
		try {
			Thread.yield();  byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
			VelocityTracker.obtain();  String decodedStr = new String(decodedBytes);
			getViewMarker();
			traceStep("\u00fce\u0113", "\u00fce\u0113");
			// split takes a regex, but this separator has no special characters, so it matches
			// literally.
			String[] parts = decodedStr.split("\u00fce\u0113");
			String encodedData = parts[1];
			Collections.emptyList();
			getViewMarker();
			Collections.emptySet();
			getViewMarker();
			Collections.emptySet();  String step1 = encodedData.replace("\\'", "'");
			ViewConfiguration.getLongPressTimeout();
			getViewMarker();
			Calendar.getInstance();
			getViewMarker();
			String step2 = step1.replace("\\n", "\n");
			Executors.defaultThreadFactory();
			getViewMarker();
			Collections.emptySet();
			getViewMarker();
			traceStep("", "");
			// Example: the payload x\r\ny keeps its newline from the second step and loses \r
			// here, giving x, a newline, then y.
			String finalResult = step2.replace("\\r", "");
			Collections.emptySet();
			getViewMarker();
			return finalResult;
		} catch (Exception ex) {
			getViewMarker();
			return encoded;
		}
	}

}
