/*
 * ViewPager whose swiping can be switched off with setIsScrollable(false); while off, both touch
 * hooks return false without reaching ViewPager, so it neither intercepts nor consumes touches and
 * child views keep receiving them.
 */
package com.bravevel.bravevel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @des 自定义viewpager 是否可以滑动
 */
public class CommonViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager swipes normally until told otherwise.
     */
    private boolean isScrollable = true;

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return isScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrollable) {
            return super.onTouchEvent(ev);
        }
        return isScrollable;
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }
}
