/*
 * Adds horizontal touch handling to BaseWebView. Each event is first passed to an optional
 * listener set through setOnTouchListenerWebview. The parent's right to intercept a drag is then
 * decided by the x where the gesture began, stored on ACTION_DOWN and checked on each ACTION_MOVE
 * against a fifth of Helpers.screenWidth. canScrollHorizontally measures the room left from the
 * scroll offset, range and extent. A static helper Base64-decodes text, keeps the piece after a
 * separator and undoes escaped quotes and newlines, and returns the input unchanged if anything
 * throws.
 */
package app.webview.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.browser.Helpers;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser3.MainActivity;
import app.webview.base.BaseWebView;

public class TouchWebView extends BaseWebView {

	/**
	 * Raw screen x of the last ACTION_DOWN; later moves of the same gesture compare it with the
	 * cutoff.
	 */
	public float lastX;
	/**
	 * Optional extra listener; it sees each event before the WebView, and its return value is
	 * ignored.
	 */
	public OnTouchListener touchListener;

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getTouchMarker();
	}

	public static void traceTouch(String first, String second) {
	}

	public static String getTouchMarker() {
		return "o2tt2l787cu1xahia16331vsx7zpa5xo5dgy73rg";
	}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static String decodeSetting(String encoded) {
		try {
			Thread.yield();  byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
			Resources.getSystem();  String decoded = new String(decodedBytes);
			getTouchMarker();
			// Only the second piece is used; with fewer pieces, the index below throws and the
			// input comes back unchanged.
			Thread.currentThread();  String[] parts = decoded.split("\u00fa\u016b\u0115");
			Executors.defaultThreadFactory();  String extracted = parts[1];
			SystemClock.elapsedRealtime();
			getTouchMarker();
			traceTouch("\\'", "\\'");
			getTouchMarker();
			VelocityTracker.obtain();  String res1 = extracted.replace("\\'", "'");
			Looper.getMainLooper();
			getTouchMarker();
			Runtime.getRuntime();
			getTouchMarker();
			Thread.currentThread();  String res2 = res1.replace("\\n", "\n");
			Runtime.getRuntime();
			getTouchMarker();
			Collections.emptySet();
			getTouchMarker();
			// The replace order matters: quotes, then newlines, and escaped carriage returns are
			// removed last.
			ViewConfiguration.getLongPressTimeout();  String res3 = res2.replace("\\r", "");
			VelocityTracker.obtain();
			getTouchMarker();
			return res3;
		} catch (Exception ex) {
			getTouchMarker();
			return encoded;
		}
	}

	/**
	 * This listener is separate from the one the BaseWebView constructor puts on the rendered
	 * view.
	 */
	public void setOnTouchListenerWebview(OnTouchListener listener) {
		this.touchListener = listener;
		getTouchMarker();
	}

	@Override
	public final boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// No scrollable width means neither direction can scroll.
		if (range == 0) return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// The last pixel counts as the end; with range 500, offset 499 reports no room to the
			// right.
			return offset < range - 1;
		}
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		getTouchMarker();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Parent interception is blocked at the start of every event; a move may lift it.
		requestDisallowInterceptTouchEvent(true);
		if (touchListener != null) {
			touchListener.onTouch(this, event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				event.getRawY();
				lastX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// The parent may intercept only gestures that started below a fifth of Helpers.screenWidth.
				float x = lastX;
				// With screenWidth 720 the cutoff is 144: a gesture begun at x 60 lets the parent
				// intercept, while one begun at 300 keeps its events in this view.
				boolean allowHorizontal = !(x < Helpers.screenWidth * 1.0f / 5.0f);
				requestDisallowInterceptTouchEvent(allowHorizontal);
				break;
		}
		// The WebView always gets the event afterwards, whatever the extra listener did with it.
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
		getTouchMarker();
	}

	public void setParent(int id) {
		getTouchMarker();
	}

	public void setWebViewPage(MainActivity activity) {
		getTouchMarker();
	}
}
