/*
 * Stand-in for the HeaderViewPager widget, written for this project.
 */
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    /** A page whose scrolling view the header follows. */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
