// Stand-in for the page indicator library (com.rd.PageIndicatorView), which Maven Central does not
// serve: a plain View that draws one dot per page, the selected one darker.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private static final int DOT_DP = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int count;
    private int selection;

    /**
     * Only View reads attrs here. Unlike the library view, no piv_ attributes such as count,
     * colours or a linked ViewPager are applied, so count and selection come solely from the
     * setters.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int dot = (int) (DOT_DP * density);
        setMeasuredDimension(resolveSize(count * dot, widthSpec), resolveSize(dot, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = DOT_DP * density;
        float start = (getWidth() - count * step + step) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? 0xFF1E5AA8 : 0xFFB8C4D0);
            canvas.drawCircle(start + i * step, getHeight() / 2f, step / 4, paint);
        }
    }
}
