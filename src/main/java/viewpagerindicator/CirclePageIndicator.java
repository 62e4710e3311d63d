/*
 * Draws one dot per page of a ViewPager, centred in the view, filling the current page's dot and
 * outlining the rest. setViewPager makes this view the pager's page-change listener and reads the
 * starting page. onPageSelected then stores the new page and redraws. All three page events are
 * passed on to the listener given to setOnPageChangeListener, because the pager keeps only this
 * view as its listener. onDraw draws nothing until a pager with an adapter has been set.
 */
package viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's filled. It listens to the
 * pager itself and hands the page events on to the listener set with
 * {@link #setOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels. At density 2 it is 8 px, the outline stroke is 8 / 3 ≈
        // 2.67 px and the centres are 24 px apart.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.rgb(255, 79, 129));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces any listener the pager already had, so other code must listen through
        // setOnPageChangeListener on this view.
        pager.setOnPageChangeListener(this);
        // The starting page is read here because onPageSelected only reports later changes.
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 3;
        // Centres the row: the first and last dots are step * (count - 1) apart. For example,
        // width 200, radius 8 and 3 pages give step 24 and left = (200 - 48) / 2 = 76, so the
        // centres are at 76, 100 and 124. A count of 0 draws nothing.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before redrawing so onDraw fills the new dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
