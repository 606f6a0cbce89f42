/*
 * Draws a red dot on top of whatever background the view has; the size of the dot follows the
 * view's own size.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The notifier over the pending-requests button: its background shows the button's picture and a
 * red dot in the top right corner tells that friend requests are waiting. It takes no touches, so
 * taps reach the button below.
 */
public class PendingRequestsView extends View {

    /**
     * Anti-aliased, so the edge of the dot is smooth.
     */
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PendingRequestsView(Context context) {
        super(context);
        dotPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a sixth of the shorter side; e.g. a 120 by 90 view gets radius 15, centred
        // at (105, 15), touching the top and right edges.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        canvas.drawCircle(getWidth() - radius, radius, radius, dotPaint);
    }
}
