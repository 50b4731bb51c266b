package com.bravevel.bravevel.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html.fromHtml 的网络图片加载：先返回占位图，图片下载后替换并刷新TextView
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    /**
     * Level 0 of each returned drawable is this empty placeholder; level 1 is the loaded image.
     */
    private static final int LEVEL_PLACEHOLDER = 0;
    private static final int LEVEL_IMAGE = 1;

    private final TextView mTextView;

    public HtmlHttpImageGetter(TextView textView) {
        this.mTextView = textView;
    }

    /**
     * Returns at once with an empty, zero-sized placeholder and asks the shared ImageLoader for
     * source off the main thread. When the bitmap arrives (on the main thread) it becomes the
     * drawable's content at its own size, and the TextView's text is set again so the layout makes
     * room for it. A failed load leaves the placeholder.
     */
    @Override
    public Drawable getDrawable(String source) {
        // The same drawable object is returned now and changed later. The span holding it picks up
        // the image without another getDrawable call.
        final LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(LEVEL_PLACEHOLDER, LEVEL_PLACEHOLDER, new ColorDrawable(Color.TRANSPARENT));
        drawable.setLevel(LEVEL_PLACEHOLDER);
        drawable.setBounds(0, 0, 0, 0);

        // The listener keeps mTextView referenced until the load finishes, and it updates the view
        // whether or not that view is still on screen.
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                // Building the drawable with the TextView's resources gives it the display
                // density. The intrinsic size used below is therefore the bitmap scaled from its
                // own density to the screen.
                BitmapDrawable image = new BitmapDrawable(mTextView.getResources(), loadedImage);
                drawable.addLevel(LEVEL_IMAGE, LEVEL_IMAGE, image);
                drawable.setLevel(LEVEL_IMAGE);
                drawable.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                mTextView.setText(mTextView.getText());
            }
        });
        return drawable;
    }
}
