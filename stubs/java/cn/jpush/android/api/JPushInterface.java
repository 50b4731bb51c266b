// Stand-in for the push service's client API (JPush); the real SDK is not served by any registry here.
// It keeps the alias and tags it was given so a run can see them; notifications arrive as the broadcasts named below.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean initialized;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    /**
     * Only sets a flag and ignores the context; JPush's own init starts its push service.
     */
    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(tags);
        if (callback != null) {
            callback.gotResult(initialized ? 0 : 6001, alias, JPushInterface.tags);
        }
    }

    /** The alias the app last bound ("" clears it). */
    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags;
    }
}
