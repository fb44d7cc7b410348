/*
 * Draws a row of equal bars, one per page, with the current page's bar white and the others grey.
 * The owner sets the page count and the current position, and each setter asks for a redraw. The
 * bar sizes come from dimension resources read once in the constructor.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralrebex.szxb.R;

/**
 * Page indicator under the image pager: one segment per page, picbar_space apart and at most
 * picbar_sub_max_width wide, centred; the segment of the current page is drawn brighter.
 */
public class PicBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * position is not checked against numPages: if it lies outside 0..numPages-1, every segment is
     * drawn grey.
     */
    private int numPages, position, barHeight, space, subMaxWidth;

    public PicBar(Context context) {
        this(context, null);
    }

    public PicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = getResources().getDimensionPixelSize(R.dimen.picbar_height);
        space = getResources().getDimensionPixelSize(R.dimen.picbar_space);
        subMaxWidth = getResources().getDimensionPixelSize(R.dimen.picbar_sub_max_width);
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. The height is barHeight unless the spec is exact,
        // or caps it lower.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(barHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages there is nothing to draw, and this also avoids dividing by zero below.
        if (numPages <= 0) {
            return;
        }
        // Integer maths: width 300, 3 pages, space 10, max 60 gives (300-20)/3 = 93, so the
        // segment width is capped at 60.
        int sub = Math.min(subMaxWidth, (getWidth() - space * (numPages - 1)) / numPages);
        // The leftover width is split evenly on both sides. Continuing the example, (300-180-20)/2
        // = 50, so the segments start at 50, 120 and 190.
        int left = (getWidth() - sub * numPages - space * (numPages - 1)) / 2;
        for (int i = 0; i < numPages; i++) {
            paint.setColor(i == position ? Color.WHITE : Color.GRAY);
            int x = left + i * (sub + space);
            canvas.drawRect(x, 0, x + sub, getHeight(), paint);
        }
    }
}
