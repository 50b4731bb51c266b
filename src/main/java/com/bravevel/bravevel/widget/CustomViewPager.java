package com.bravevel.bravevel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * @des 高度随当前页变化的viewpager
 * Each page registers its root view with setObjectForPosition; the pager then takes the height of
 * the page shown, measured at the pager's width with no height limit, so it can sit inside a
 * scroll container. resetHeight must be called when the shown page changes.
 */
public class CustomViewPager extends ViewPager {
    private HashMap<Integer, View> mChildrenViews = new HashMap<>();//页面位置 -> 页面根View
    private int current;//当前显示的页面位置

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager create its pages, which register their views from
        // onCreateView.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = mChildrenViews.get(current);
        // Until the page at the current position has registered its view, the pager keeps the
        // plain ViewPager measure.
        if (child != null) {
            // The page gets the pager's inner width: a 1080 px pager with 16 px padding on each
            // side measures it at 1048 px.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Padding is added back so the pager's own height covers the page plus its top and
            // bottom padding.
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 切换到position页时调用，按该页内容重新计算高度
     */
    public void resetHeight(int position) {
        current = position;
        // requestLayout leads to a new onMeasure, which then reads the view registered for this
        // position.
        requestLayout();
    }

    /**
     * 保存position页的根View，用来测量该页高度
     */
    public void setObjectForPosition(View view, int position) {
        // A later call for the same position replaces the earlier view. Entries are never removed.
        mChildrenViews.put(position, view);
    }
}
