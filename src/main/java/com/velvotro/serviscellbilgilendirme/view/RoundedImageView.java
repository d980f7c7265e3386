/*
 * Draws the picture clipped to the largest circle centred in the view, then strokes a ring just
 * inside that circle when a border color other than transparent was set. The three constructors
 * share init(), which sizes the stroke once; setBorderColor() stores the color and redraws, so
 * setting Color.TRANSPARENT hides the ring again.
 */
package com.velvotro.serviscellbilgilendirme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture in a circle, with an optional ring in the border color around
 * it (student photos). Usable from layout XML.
 */
public class RoundedImageView extends ImageView {

    private static final float BORDER_WIDTH_DP = 2f;

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor = Color.TRANSPARENT;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The stroke width is in pixels: 2 dp times the density, e.g. 6 px on a density-3 screen.
     */
    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius fits the shorter side, so a 200x120 view gets a circle of radius 60 centred
        // at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;

        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (borderColor != Color.TRANSPARENT) {
            // Inset by half the stroke so the whole ring lies inside the circle: a 6 px stroke at
            // radius 60 is centred at 57 and spans 54 to 60.
            canvas.drawCircle(centerX, centerY, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
        }
    }
}
