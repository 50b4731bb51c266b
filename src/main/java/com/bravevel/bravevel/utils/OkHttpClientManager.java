package com.bravevel.bravevel.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 表单（multipart/form-data）上传
 */
public class OkHttpClientManager {
    public static final String TAG = "OkHttpClientManager";

    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * Callbacks are posted to the main thread, like OkHttpUtils, so they may touch views.
     */
    private Handler mDelivery;
    private UploadDelegate mUploadDelegate = new UploadDelegate();

    /**
     * The timeouts are the same second values that OkHttpUtils uses, so uploads time out like
     * other requests.
     */
    private OkHttpClientManager() {
        mDelivery = new Handler(Looper.getMainLooper());
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(OkHttpUtils.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(OkHttpUtils.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(OkHttpUtils.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The first call creates the single instance. All uploads then share one OkHttpClient and its
     * connection pool.
     */
    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    /**
     * 上传文件与表单参数
     */
    public class UploadDelegate {

        /**
         * POSTs a multipart/form-data body: one form field per param, then one file part per
         * file, named by the fileKeys entry at the same index and carrying the file's name and a
         * content type guessed from it. The reply body is delivered as text whatever the HTTP
         * status; a failed call or unreadable body goes to onError.
         */
        public void postAsyn(String url, String[] fileKeys, File[] files, Param[] params, final ResultCallback<String> callback) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // params and files must not be null, or the loops throw NullPointerException. Pass
            // empty arrays when there are none.
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
            // fileKeys needs at least files.length entries, or ArrayIndexOutOfBoundsException is
            // thrown before any request is made.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
                builder.addFormDataPart(fileKeys[i], file.getName(), fileBody);
            }
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendFailedCallback(call.request(), e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read here on the worker thread. string() loads the whole
                        // body into memory and closes it, and only the resulting text is posted.
                        final String responseStr = response.body().string();
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(responseStr);
                            }
                        });
                    } catch (IOException e) {
                        sendFailedCallback(response.request(), e, callback);
                    }
                }
            });
        }
    }

    private void sendFailedCallback(final Request request, final Exception e, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * The content type for a file name, e.g. "image/jpeg" for "a.jpg"; names the platform does not
     * know are sent as application/octet-stream.
     */
    private static String guessMimeType(String fileName) {
        // The guess looks only at the file name's extension, not at the file's contents.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * 表单参数
     */
    public static class Param {
        /**
         * Package-private; postAsyn reads key and value directly. Each Param becomes one form
         * field, in array order.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * For each postAsyn call, exactly one of the two methods runs, and it runs on the main thread.
     */
    public static abstract class ResultCallback<T> {
        /**
         * 请求失败的回调方法
         */
        public abstract void onError(Request request, Exception e);

        /**
         * 请求成功的回调方法
         */
        public abstract void onResponse(T response);
    }
}
