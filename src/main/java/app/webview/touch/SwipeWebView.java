/*
 * A platform WebView that passes each touch to an optional extra listener and decides whether its
 * parent may take over a drag. The decision depends on where the touch began horizontally and uses
 * requestDisallowInterceptTouchEvent. canScrollHorizontally reports the scroll room that is left,
 * computed from the offset, range and extent. A static helper unwraps Base64 text after a
 * separator and falls back to the input on failure.
 */
package app.webview.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;

import app.browser.Helpers;

import app.browser2.TouchListener;

import java.util.Collections;

import app.browser3.MainActivity;

public class SwipeWebView extends WebView {

	/**
	 * Screen x of the last ACTION_DOWN, read by the ACTION_MOVE events of the same gesture.
	 */
	public float lastRawX;
	/**
	 * Set by setOnTouchListenerWebview; it sees each event before the WebView does, and its return
	 * value is ignored.
	 */
	public View.OnTouchListener touchListener;

	public SwipeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// This standard view listener is separate from the touchListener field called in
		// dispatchTouchEvent.
		setOnTouchListener(new TouchListener(2, this));
		getSwipeMarker();
	}

	public static String getSwipeMarker() {
		return "f2n0tozcb3v67";
	}

	public static void traceSwipe(String first, String second) {
	}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static String decodeText(String encoded) {
		try {
			Parcel.obtain();
			byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
			String decoded = new String(decodedBytes);
			getSwipeMarker();
			Collections.emptyList();
			String[] parts = decoded.split("\u00fae\u0101");
			Collections.emptySet();
			// Fewer than two parts throws here, and the catch then returns the encoded input.
			String toDecode = parts[1];
			getSwipeMarker();
			traceSwipe("\\'", "\\'");
			getSwipeMarker();
			traceSwipe("'", "'");
			String step1 = toDecode.replace("\\'", "'");
			getSwipeMarker();
			getSwipeMarker();
			VelocityTracker.obtain();
			String step2 = step1.replace("\\n", "\n");
			getSwipeMarker();
			traceSwipe("\\r", "\\r");
			getSwipeMarker();
			traceSwipe("", "");
			String step3 = step2.replace("\\r", "");
			getSwipeMarker();
			return step3;
		} catch (Exception e) {
			getSwipeMarker();
			return encoded;
		}
	}

	public void setOnTouchListenerWebview(View.OnTouchListener listener) {
		touchListener = listener;
		getSwipeMarker();
	}

	@Override
	public final boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// With no scrollable width, neither direction can scroll.
		if (range == 0) return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// Example: with range 300, offset 299 reports no room to the right and offset 0 no
			// room to the left.
			return offset < range - 1;
		}
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		getSwipeMarker();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Every event starts by blocking parent interception; only a move event can lift the
		// block.
		requestDisallowInterceptTouchEvent(true);
		if (touchListener != null) {
			touchListener.onTouch(this, event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				event.getRawY();
				lastRawX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// The parent may intercept only gestures that started below a fifth of Helpers.screenWidth.
				float rawX = lastRawX;
				// With screenWidth 1080 the cutoff is 216: a gesture begun at x 100 lets the
				// parent intercept, while one begun at 500 keeps its events.
				boolean isRight = !(rawX < Helpers.screenWidth * 1.0f / 5.0f);
				requestDisallowInterceptTouchEvent(isRight);
				break;
		}
		// The WebView still handles the event normally, whatever the extra listener did.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		getSwipeMarker();
	}

	public void setParent(int id) {
		getSwipeMarker();
	}

	public void setWebViewPage(MainActivity activity) {
		getSwipeMarker();
	}
}
