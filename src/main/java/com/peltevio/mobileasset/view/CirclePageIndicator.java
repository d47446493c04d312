/*
 * Draws the dots itself: onMeasure sizes the view from the adapter's page count and the radius,
 * and onDraw paints them. setViewPager registers this view as a page-change listener and as an
 * observer of the adapter's data. After that, scroll and selection callbacks update currentPage
 * and pageOffset, redraw, and then pass the event on to the listener set with
 * setOnPageChangeListener. setCurrentItem needs setViewPager to have run first, since it uses
 * viewPager directly.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, side by side and centred; the dot of the shown page is drawn
 * in the fill colour and follows the pager while it scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Null until setViewPager runs; getPageCount treats null as zero pages.
     */
    private ViewPager viewPager;
    /**
     * Receives each page event after this view has updated itself.
     */
    private ViewPager.OnPageChangeListener listener;
    private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels; the constructor sets 3dp, which is 6px at density 2.
     */
    private float radius;
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way from currentPage to the next page, as reported by
     * onPageScrolled; reset to 0 on selection.
     */
    private float pageOffset;

    /**
     * The pages can be added or removed without a page change, so the dots are redrawn whenever
     * the adapter's data changes.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The radius sets the measured size, so layout runs again as well as drawing.
        requestLayout();
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Binds the indicator to its pager, once: each new view of the picture screen has its own.
     */
    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Added rather than set, so the pager's other listeners keep receiving events.
        viewPager.addOnPageChangeListener(this);
        // An adapter attached later is still counted at the next measure and draw, but changes to
        // its data are not observed.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        }
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Order matters: setCurrentItem uses the viewPager stored by setViewPager.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A new page count changes the width, so the view is measured again before it is drawn.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 pages, radius 6, no padding gives a width of 48 + 18 + 1 = 67 and a height of
        // 13; the +1 covers the fraction that the cast to int drops.
        int count = getPageCount();
        // Dots are 2 radii wide with a gap of 1 radius between them.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an exact or smaller size from the parent win over the wanted one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // With no pager, no adapter or no pages, nothing is drawn.
        if (count == 0) {
            return;
        }
        // Centres are 3 radii apart: one dot's diameter plus the gap.
        float step = 3 * radius;
        float rowWidth = count * 2 * radius + (count - 1) * radius;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the inner width. Example: width 100, no padding, 4 dots of radius 6
        // (row 66) give firstX = 17 + 6 = 23, then 41, 59 and 77.
        float firstX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + radius;
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float y = getPaddingTop() + innerHeight / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, y, radius, pagePaint);
        }
        // The fill dot slides between centres: page 1 at offset 0.5 with a step of 18 lands at 23
        // + 1.5 * 18 = 50. The min keeps a currentPage past the last page from drawing outside the
        // row.
        float fillX = firstX + (Math.min(currentPage, count - 1) + pageOffset) * step;
        canvas.drawCircle(fillX, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page to the left of the scroll, so offset 0.5 from page 1 means halfway
        // to page 2.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clears any leftover offset so the fill dot sits exactly on the chosen page.
        pageOffset = 0f;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing to redraw here; the state is only passed on.
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

}
