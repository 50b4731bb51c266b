/*
 * WebView that drops over-scroll handling and direct touch input: overScrollBy returns false
 * without calling the base class, and onTouchEvent consumes nothing, so once it rejects a down
 * event the rest of that gesture goes to the parent views.
 */
package com.bravevel.bravevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CommomWebView extends WebView {

    public CommomWebView(Context context) {
        super(context);
    }

    public CommomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    // 取消WebView中滚动或拖动到顶部的水波纹效果
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    // 不处理触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
