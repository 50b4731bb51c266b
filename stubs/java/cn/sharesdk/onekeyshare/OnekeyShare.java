// Stand-in for the share service's one-key share (ShareSDK); the real SDK and Facebook are not reachable here.
// show() publishes the post the way the platform does: it fetches the shared page off the main thread, then reports
// onComplete, onError (the page could not be fetched) or onCancel (the user backed out, see cancelNextShare) to the
// callback on that worker thread, as the real service does.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class OnekeyShare {
    /** Set by a run to play a user who closes the share screen without posting. */
    public static volatile boolean cancelNextShare;

    private String platform;
    private String title;
    private String text;
    private String url;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Empty here; in ShareSDK it makes authorization skip the platform client's single sign-on.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Platform target = new Platform(platform);
        final boolean cancel = cancelNextShare;
        cancelNextShare = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onCancel(target, Platform.ACTION_SHARE);
                    return;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    InputStream in = connection.getInputStream();
                    in.close();
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("title", title);
                    result.put("text", text);
                    result.put("url", url);
                    result.put("status", status);
                    callback.onComplete(target, Platform.ACTION_SHARE, result);
                } catch (IOException | RuntimeException e) {
                    callback.onError(target, Platform.ACTION_SHARE, e);
                }
            }
        }).start();
    }
}
