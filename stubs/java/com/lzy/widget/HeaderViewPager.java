/*
 * Stand-in for the HeaderViewPager widget, written for this project.
 */
package com.lzy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that scrolls away, up to the top offset, before
 * the current page's scrolling view scrolls. Listeners hear the header's scroll (0..max).
 */
public class HeaderViewPager extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private HeaderScrollHelper.ScrollableContainer container;
    private OnScrollListener listener;
    private int topOffset;
    private float lastY;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        this.container = container;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    private int maxY() {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        return header == null ? 0 : Math.max(0, header.getHeight() - topOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View header = getChildAt(0);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // the pages take the height left once the header has scrolled away
            int pages = height - topOffset - (getChildCount() > 1 ? getChildAt(1).getMeasuredHeight() : 0);
            for (int i = 2; i < getChildCount(); i++) {
                getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, pages), MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * Only finger drags move the header: nothing keeps scrolling once the finger lifts, unlike the
     * library's widget, which flings with the release speed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dy = (int) (lastY - event.getY());
            lastY = event.getY();
            View scrollable = container == null ? null : container.getScrollableView();
            boolean pageAtTop = scrollable == null || !scrollable.canScrollVertically(-1);
            if (dy > 0 && getScrollY() < maxY() || dy < 0 && getScrollY() > 0 && pageAtTop) {
                scrollTo(0, Math.max(0, Math.min(maxY(), getScrollY() + dy)));
                if (listener != null) {
                    listener.onScroll(getScrollY(), maxY());
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
