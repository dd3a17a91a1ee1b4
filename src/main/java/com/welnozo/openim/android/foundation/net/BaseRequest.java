/*
 * Configuration is plain setters that the worker reads when send runs, so it should be complete
 * before execute. All requests share one static OkHttpClient. Each send derives a client from it
 * with the request's call timeout, and the work runs on that client's dispatcher executor. URL,
 * transport and HTTP status failures become a Result with an error inside send. Parsed bodies come
 * back as the ResponseHandler's Result. Either way deliver stores it and picks the path.
 */
package com.welnozo.openim.android.foundation.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welnozo.openim.android.foundation.task.UiExecutor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request. execute() calls beforeRequest and onStart on the caller's thread, then sends
 * the request with OkHttp on a worker thread, where the response handler reads and parses the
 * body. Back on the main thread: onSuccess of the callback when there is no error, else onError;
 * then onFinish and the callback's onComplete.
 */
public class BaseRequest {
    private static final String TAG = "BaseRequest";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String url;
    /**
     * Its appendQuery and toBody decide the extra query parameters and whether the request has a
     * body.
     */
    private RequestParams params = new RequestParams();
    /**
     * Passed to callTimeout, where 0 means no limit.
     */
    private int timeout;
    private Context context;
    private Object tag;
    private String cacheKey;
    private CacheControl cacheControl;
    private final Headers.Builder headers = new Headers.Builder();
    /**
     * LinkedHashMap keeps insertion order in the URL; adding a key again replaces its value and
     * keeps its first position.
     */
    private final Map<String, String> queries = new LinkedHashMap<>();
    private RequestCallback callback;
    private RequestListener listener;
    private ResponseHandler responseHandler;
    /**
     * Volatile because deliver writes it on the main thread while other threads may call
     * getResult.
     */
    private volatile ResponseHandler.Result result;

    public BaseRequest url(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * Whole-call timeout in milliseconds; 0 means none.
     */
    public void setTimeout(int timeoutMilliSec) {
        this.timeout = timeoutMilliSec;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The key also serves as the address when no url is set.
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheControl(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    public void addHeader(String key, String value) {
        headers.add(key, value);
    }

    public void addQuery(String key, String value) {
        queries.put(key, value);
    }

    public BaseRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Null until the request has ended.
     */
    public ResponseHandler.Result getResult() {
        return result;
    }

    public void updateProgress(final int current, final int total) {
        // Copied to a local so the posted task uses the listener set at call time. Posting lets
        // the worker thread report progress to the main thread.
        final RequestListener progressListener = listener;
        if (progressListener != null) {
            UiExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress(current, total);
                }
            });
        }
    }

    /**
     * Returning false sends nothing.
     */
    protected boolean beforeRequest() {
        return true;
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }

    protected boolean onError(MSHttpException error, Object transferredData) {
        // The default only logs; deliver ignores the returned boolean.
        Log.w(TAG, "request " + address() + " failed: " + error.getMessage());
        return false;
    }

    public void execute() {
        // beforeRequest and onStart run on the calling thread before anything is queued; a false
        // from beforeRequest means no callback at all, not even onComplete.
        if (!beforeRequest()) {
            return;
        }
        onStart();
        // Only the blocking call goes to the dispatcher's executor; inside send the call then runs
        // synchronously.
        CLIENT.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                final ResponseHandler.Result ended = send();
                UiExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(ended);
                    }
                });
            }
        });
    }

    private String address() {
        // An empty or null url falls back to cacheKey, so a cacheKey holding a full address is
        // sent to that address.
        return TextUtils.isEmpty(getUrl()) ? cacheKey : getUrl();
    }

    private ResponseHandler.Result send() {
        ResponseHandler.Result failed = new ResponseHandler.Result();
        String address = address();
        // HttpUrl.parse returns null for text that is not an http or https URL, so a missing or
        // malformed address ends as error -1 with no network call.
        HttpUrl httpUrl = address == null ? null : HttpUrl.parse(address);
        if (httpUrl == null) {
            failed.error = new MSHttpException(-1, "bad url: " + address);
            return failed;
        }
        try {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> query : queries.entrySet()) {
                urlBuilder.addQueryParameter(query.getKey(), query.getValue());
            }
            params.appendQuery(urlBuilder);
            RequestBody body = params.toBody();
            Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build()).headers(headers.build())
                    .method(body == null ? "GET" : "POST", body).tag(tag);
            if (cacheControl != null) {
                requestBuilder.cacheControl(cacheControl);
            }
            // newBuilder shares the base client's connection pool and dispatcher while setting
            // this request's whole-call timeout.
            OkHttpClient client = CLIENT.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
            // try-with-resources closes the response after parsing, so the body is read before
            // this block returns.
            try (Response response = client.newCall(requestBuilder.build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes the error and the body is not parsed; for example,
                    // 404 Not Found gives code 404 and message "HTTP 404 Not Found".
                    failed.error = new MSHttpException(response.code(), "HTTP " + response.code() + " " + response.message());
                    return failed;
                }
                ResponseBody responseBody = response.body();
                // The handler gets this request before it reads and parses the body.
                responseHandler.request = this;
                return responseHandler.parse(responseHandler.readBody(responseBody));
            }
        } catch (IOException e) {
            // IOExceptions from the call, timeouts included, become an error result.
            failed.error = new MSHttpException(e);
            return failed;
        }
    }

    private void deliver(ResponseHandler.Result ended) {
        // Stored before any callback runs, so getResult returns it inside onSuccess, onError and
        // onComplete.
        result = ended;
        if (ended.error == null) {
            if (callback != null) {
                callback.onSuccess(this, ended.data);
            }
        } else {
            // Errors go to this overridable onError, not to the callback, which then only gets
            // onComplete.
            onError(ended.error, ended.data);
        }
        // onFinish and onComplete run on both the success and the error path.
        onFinish();
        if (callback != null) {
            callback.onComplete(this);
        }
    }
}
