/*
 * Recomputes the square on each draw from the view's current size, so it follows layout changes;
 * four filled bands cover everything outside it, then a stroke traces its edge.
 */
package app.browser.core.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// The scanner's overlay over the camera preview: darkens the screen around a centred square and outlines it.
public final class CameraPreview extends View {
    public final Paint paint = new Paint();

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Five eighths of the shorter edge: a 1080 x 1920 view gives side 675, and integer
        // division then gives left 202 and top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        // Alpha 0x60 is 96 of 255, about 38% opaque black.
        paint.setColor(0x60000000);
        // A full-width top band, left and right bands only as tall as the square, then a
        // full-width bottom band, so no area is darkened twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
