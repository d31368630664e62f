/*
 * Draws small stroked line icons as a Drawable; the constructor takes one kind constant and a tint
 * color. draw maps a 24-by-24 design grid onto the current bounds and picks the shape by kind. Any
 * value other than the first six constants draws the chevron. Alpha and the color filter go
 * straight to the single stroke paint.
 */
package ir.selratra.mediaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

final class UiIcons extends Drawable {
    static final int PHONE = 0, SITE = 1, RADIO = 2, TV = 3, ROWS = 4, GRID = 5, CHEVRON = 6;
    private final int kind;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    UiIcons(int kind, int color) {
        this.kind = kind;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Each axis is scaled separately, so non-square bounds stretch the icon. The 1.8 stroke
        // width is in grid units and scales with it.
        canvas.scale(getBounds().width() / 24f, getBounds().height() / 24f);
        if (kind == PHONE) {
            canvas.drawRoundRect(6, 2, 18, 22, 2, 2, paint);
            canvas.drawLine(10, 18, 14, 18, paint);
        } else if (kind == SITE) {
            canvas.drawRoundRect(2, 5, 22, 19, 2, 2, paint);
            Path play = new Path();
            play.moveTo(10, 9);
            play.lineTo(16, 12);
            play.lineTo(10, 15);
            play.close();
            canvas.drawPath(play, paint);
        } else if (kind == RADIO) {
            canvas.drawRoundRect(2, 7, 22, 21, 2, 2, paint);
            canvas.drawLine(5, 7, 18, 2, paint);
            canvas.drawCircle(8, 14, 3, paint);
            canvas.drawLine(15, 12, 19, 12, paint);
            canvas.drawLine(15, 16, 19, 16, paint);
        } else if (kind == TV) {
            canvas.drawRoundRect(2, 7, 22, 21, 2, 2, paint);
            canvas.drawLine(7, 2, 12, 7, paint);
            canvas.drawLine(17, 2, 12, 7, paint);
        } else if (kind == ROWS) {
            // Three rows at y 5, 12 and 19, each a small box followed by a line.
            for (int y = 5; y <= 19; y += 7) {
                canvas.drawRect(2, y - 1, 5, y + 1, paint);
                canvas.drawLine(9, y, 22, y, paint);
            }
        } else if (kind == GRID) {
            // A two-by-two set of 7-unit squares at offsets 3 and 14.
            for (int y = 3; y <= 14; y += 11)
                for (int x = 3; x <= 14; x += 11) canvas.drawRect(x, y, x + 7, y + 7, paint);
        } else {
            canvas.drawLine(5, 9, 12, 16, paint);
            canvas.drawLine(12, 16, 19, 9, paint);
        }
        canvas.restore();
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); invalidateSelf(); }
    /**
     * Always reported as translucent, since only strokes are painted and the rest stays
     * transparent.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
