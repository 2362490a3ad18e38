/*
 * Measures a GridView with an unbounded height so that it lays out every row, which lets a
 * surrounding ScrollView do the scrolling.
 */
package com.ixnevik.viewcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridViewInsideSV extends GridView {
    public GridViewInsideSV(Context context) {
        super(context);
    }

    public GridViewInsideSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewInsideSV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 让高度按内容完全展开，以便放在ScrollView中使用
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits, so the size must fit below them.
        // MAX_VALUE >> 2 is 536870911, which fits, so AT_MOST acts as a bound that no list will
        // reach.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
