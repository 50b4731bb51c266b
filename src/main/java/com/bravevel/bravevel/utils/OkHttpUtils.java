/*
 * Sends JSON POST requests asynchronously through one lazily created, shared OkHttp client and
 * hands each result back on the main thread. The static postAsyn entry points either turn a map
 * into JSON with GsonUtils or take a ready JSON string, then call the instance's post. post adds a
 * token header looked up through UserManager with the context saved by initialize. A network
 * failure or a failed body read goes to the callback's onError, and any other response passes its
 * whole body string to onResponse.
 */
package com.bravevel.bravevel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravevel.bravevel.biz.UserManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    public static final String TAG = "OkHttpUtils";

    /**
     * Timeouts in seconds, applied once when the constructor builds the client; since every
     * request shares that client, a change here affects all calls.
     */
    public static final int CONNECT_TIMEOUT = 60;
    public static final int READ_TIMEOUT = 100;
    public static final int WRITE_TIMEOUT = 60;

    private Gson mGson;
    /**
     * OkHttp runs enqueue callbacks on its own worker threads, so each result is posted through
     * this main-looper Handler to reach Callback on the UI thread.
     */
    private Handler mDelivery;
    private OkHttpClient mOkHttpClient;
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient.Builder mBuilder;
    private static Context mContext;


    public static void initialize(Context context) {
        mContext = context;
    }

    private OkHttpUtils() {
        mGson = new Gson();
        mDelivery = new Handler(Looper.getMainLooper());
        mBuilder = new OkHttpClient.Builder();
        mOkHttpClient = mBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
    }

    /**
     * Double-checked locking: mInstance is volatile, so a thread that sees it non-null also sees
     * the fully built client, Gson and Handler.
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static void postAsyn(String url, Map<String, Object> params, Callback cb) {
        String paramsJson = GsonUtils.toJsonStr(params);
        getInstance().post(url, paramsJson, cb);
    }

    public static void postAsyn(String url, String jsonParam, Callback cb) {
        getInstance().post(url, jsonParam, cb);
    }

    private void post(String url, final String paramsJson, final Callback cb) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        // The token is read again for each request, so a login or logout between calls changes the
        // header of the next request.
        String token = UserManager.getInstance(mContext).getToken();
        Request request = new Request.Builder().url(url).addHeader("token", token).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(call.request(), e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // The body is read here on the worker thread because string() does blocking
                    // I/O and can be consumed once; the status code is not checked, so a 404 or
                    // 500 body also reaches onResponse.
                    final String responseStr = response.body().string();
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(responseStr);
                        }
                    });
                } catch (final IOException e) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(response.request(), e);
                        }
                    });
                }
            }
        });
    }

    /**
     * T is generic, but post passes the body String to onResponse, so callers declare
     * Callback<String>.
     */
    public static abstract class Callback<T> {
        /**
         * 请求成功的回调方法
         */
        public abstract void onResponse(T t);

        /**
         * 请求失败的回调方法
         */
        public abstract void onError(Request request, Exception e);
    }
}
