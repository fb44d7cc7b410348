/*
 * Paints one dashed stroke through the view's vertical centre on every draw and uses no attributes
 * or state beyond its paint.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.ralrebex.szxb.R;

/**
 * Horizontal dashed separator across the middle of the view, in the tools message colour.
 */
public class DashedLine extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedLine(Context context) {
        super(context);
        // A 2px stroke with 8px dashes and 4px gaps; the colour comes from resources when the view
        // is constructed.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(context.getResources().getColor(R.color.tools_msg_color));
        paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
