/*
 * Base activity that adds each instance to the BaseApplication on creation and removes it on
 * destruction, so the application holds the live activities that exit() is handed to. It also
 * locks every subclass to portrait and offers short resource lookups.
 */
package com.bravevel.bravevel.utils;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private BaseApplication baseApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast needs the app's application class to be BaseApplication, or it throws
        // ClassCastException. Registration runs before super.onCreate.
        baseApplication = ((BaseApplication) getApplication());
        baseApplication.addActivity(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
    }

    @Override
    protected void onDestroy() {
        // Subclasses that override onCreate or onDestroy must call super so that adding and
        // removing stay paired.
        baseApplication.removeActivity(this);
        super.onDestroy();
    }

    public void exit() {
        baseApplication.exit();
    }

    public String getResourcesString(int resId) {
        return getResources().getString(resId);
    }

    public int getResourcesColor(int resId) {
        return getResources().getColor(resId);
    }

    public Drawable getResourcesDrawable(int resId) {
        return getResources().getDrawable(resId);
    }
}
