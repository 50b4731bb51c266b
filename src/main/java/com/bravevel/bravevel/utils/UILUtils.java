package com.bravevel.bravevel.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Universal Image Loader 图片加载
 */
public class UILUtils {

    private UILUtils() {
    }

    /**
     * Shows placeholderResId while the image loads, when url is empty and when loading fails.
     * Needs ImageLoader initialised (BaseApplication does it).
     */
    public static void loadImg(String url, ImageView imageView, int placeholderResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
