package com.bravevel.bravevel.utils;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化网络、图片加载与推送，并记录打开的Activity
 */
public class BaseApplication extends Application {

    /**
     * Every BaseActivity adds itself in onCreate and removes itself in onDestroy, so this holds the
     * activities currently alive, oldest first.
     */
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // OkHttpUtils reads the stored token through this context on every request.
        OkHttpUtils.initialize(this);
        // UILUtils and HtmlHttpImageGetter use the shared ImageLoader, which must be set up first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 极光推送
        JPushInterface.init(this);
    }

    /**
     * Adding the same activity twice keeps two entries. removeActivity then drops only the first
     * one.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every tracked activity. A copy is walked because each finished activity removes
     * itself from the list when it is destroyed.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activityList)) {
            // finish() only asks the activity to close. Each one leaves activityList later, in its
            // own onDestroy, so the list is not yet empty when exit returns.
            activity.finish();
        }
    }
}
