/*
 * Wraps android.util.Log behind one compile-time flag and splits long messages across several log
 * lines. The single-message methods prepend "" so that a null message prints as "null".
 */
package com.bravevel.bravevel.utils;

import android.util.Log;

/**
 * 日志工具类
 *
 */

public class LogUtils {

    /**
     * Because this is false, every method logs; setting it to true turns them all into no-ops.
     */
    private static final boolean IS_RELEASE = false;

    public static final String LOG_TAG = "Bravevel";

    public LogUtils() {
    }

    public static void d(String tag, String message) {

        if (!IS_RELEASE) {// 如果是发布版本的话则不显示
            // With a 3-character tag each chunk is 1998 characters, so a 5000-character message
            // prints two chunks of 1998 and then the last 1004. tag and message must not be null.
            int segmentSize = 2001 - tag.length();
            if (message.length() > segmentSize) {
                while (message.length() > segmentSize) {// 循环分段打印日志
                    // 打印第一段
                    Log.i(tag, message.substring(0, segmentSize));
                    message = message.substring(segmentSize);
                }
            }
            Log.d(tag, message);// 较短的日志则一次打印完
        }
    }

    public static void i(String tag, String message) {
        if (!IS_RELEASE) {// 如果是发布版本的话则不显示
            int segmentSize = 2001 - tag.length();
            if (message.length() > segmentSize) {
                while (message.length() > segmentSize) {// 循环分段打印日志
                    // 打印第一段
                    Log.i(tag, message.substring(0, segmentSize));
                    message = message.substring(segmentSize);
                }
            }
            Log.i(tag, message);// 较短的日志则一次打印完
        }
    }

    public static final void d(String msg) {
        if (!IS_RELEASE) {
            Log.d(LOG_TAG, "" + msg);
        }
    }

    public static final void e(String msg) {
        if (!IS_RELEASE) {
            Log.e(LOG_TAG, "" + msg);
        }
    }

    public static final void e(String tag, String msg) {
        if (!IS_RELEASE) {
            Log.e(tag, "" + msg);
        }
    }

    public static final void log(int type, String msg) {
        if (!IS_RELEASE) {
            Log.println(type, LOG_TAG, "" + msg);
        }
    }

}
