package com.bravevel.bravevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @des 文章列表标题
 * A plain TextView used as the title in the news rows; it takes all its settings from the XML.
 */
public class CommonTextView extends TextView {

    /**
     * Only the XML constructor exists, so this view is inflated from layouts, not built in code.
     */
    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
