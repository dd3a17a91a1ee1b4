/*
 * Extends BaseRequest with a request that is configured only through its nested Builder.
 * beforeRequest runs just before a request executes: it adds common parameters when they are
 * enabled and turns the response-type string into a ResponseHandler. Lifecycle hooks show a
 * loading dialog on request and a toast on errors. A static base URL and common parameter are
 * shared by every instance. Static helpers map type strings to handlers and relative image paths
 * to full URLs.
 */
package com.cloud.constellation.http;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.cloud.constellation.R;
import com.cloud.constellation.widget.LoadingDialog;
import com.welnozo.openim.android.foundation.app.AppRouter;
import com.welnozo.openim.android.foundation.net.BaseRequest;
import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.net.NetworkUtils;
import com.welnozo.openim.android.foundation.net.RequestCallback;
import com.welnozo.openim.android.foundation.net.RequestListener;
import com.welnozo.openim.android.foundation.net.RequestParams;
import com.welnozo.openim.android.foundation.net.ResponseHandler;
import com.welnozo.openim.android.foundation.util.ResourceUtils;
import com.welnozo.openim.android.foundation.widget.Toaster;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import okhttp3.CacheControl;

import org.json.JSONObject;

public class HttpRequest extends BaseRequest {
  /**
   * Keys understood by createHandler, each selecting one handler class.
   */
  public static final String JSON_BASE64_TYPE = "RESPONSE_TYPE_JSON_BASE64";
  public static final String BUSINESS_JSON_TYPE = "BUSINESS_RESPONSE_TYPE_JSON";
  public static final String BUSINESS_PLIST_TYPE = "BUSINESS_RESPONSE_TYPE_PLIST";
  public static final String JSON_TYPE = "RESPONSE_TYPE_JSON";
  public static final String TEXT_TYPE = "RESPONSE_TYPE_TEXT";
  public static final String IMAGE_TYPE = "RESPONSE_TYPE_IMAGE";
  public static final String FILE_TYPE = "RESPONSE_TYPE_FILE";

  /**
   * Has no members and is kept only in source.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ResponseType {}

  /**
   * Shared by all requests and empty until the setters run; the shown code only stores and returns
   * them.
   */
  private static String baseUrl = "";
  private static String commonParam = "";

  private String url;
  /**
   * With this default, a request built without setResponseType is parsed by PlistResponseHandler.
   */
  private String responseType = BUSINESS_PLIST_TYPE;
  private boolean commonParamsEnabled = true;
  private boolean showErrorOnFailure = true;
  private boolean showProgress = false;
  private boolean forceRefresh = true;
  private boolean useCache = true;
  private LoadingDialog progressDialog;
  private String dialogTitle = null;

  @Override
  public BaseRequest url(String url) {
    return setUrl(url);
  }

  /**
   * Only Builder creates instances. Params start as EmptyRequestParams, so addCommonParams adds
   * nothing. The timeout stays 1 until Builder.setTimeout replaces it.
   */
  private HttpRequest() {
    setParams(new EmptyRequestParams());
    setTimeout(1);
  }

  @Override
  public String getUrl() {
    return url;
  }

  public HttpRequest setUrl(String url) {
    this.url = url;
    return this;
  }

  public HttpRequest setUseCache(boolean useCache) {
    this.useCache = useCache;
    return this;
  }

  public HttpRequest setForceRefresh(boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
    return this;
  }

  @Override
  protected boolean onError(MSHttpException errorResponse, @Nullable Object transferredData) {
    // Base handling runs first; showError then reads the result's error message.
    super.onError(errorResponse, transferredData);
    if (showErrorOnFailure) {
      showError(this);
    }
    return false;
  }

  /**
   * With no network it shows a fixed resource string. Otherwise it shows the message of the
   * request result's error, and nothing at all when there is no result or no error.
   */
  public static void showError(@NonNull BaseRequest httpRequest) {
    String msg;
    if (!NetworkUtils.isNetworkAvailable()) {
      msg = ResourceUtils.getString(R.string.business_request_001);
    } else {
      ResponseHandler.Result result = httpRequest.getResult();
      if (result == null || result.error == null) {
        return;
      }
      msg = result.error.getMessage();
    }
    Toaster.show(msg);
  }

  @Override
  protected boolean beforeRequest() {
    RequestParams params = getParams();
    // With the default EmptyRequestParams this adds nothing.
    if(commonParamsEnabled) params.addCommonParams();

    // A new handler is made on every run from the current responseType, so handler state such as
    // FileResponseHandler's ioError does not carry over between runs.
    setResponseHandler(createHandler(responseType));
    return true;
  }

  @MainThread
  @Override
  protected void onStart() {
    Activity activity = AppRouter.getInstance().getTopActivity();
    // No dialog is shown when no activity is on top, even if showProgress is set; onFinish then
    // finds nothing to dismiss.
    if (showProgress && activity != null) {
      progressDialog = new LoadingDialog();
      progressDialog.showDialog();
    }
    super.onStart();
  }

  @Override
  protected void onFinish() {
    if (progressDialog != null) {
      progressDialog.dismissDialog();
      // Clearing the field stops a later onFinish from dismissing the same dialog again.
      progressDialog = null;
    }
    super.onFinish();
  }

  public static String getBaseUrl() {
    return baseUrl;
  }

  public static void setBaseUrl(String baseUrl) {
    HttpRequest.baseUrl = baseUrl;
  }

  public static String getCommonParam() {
    return commonParam;
  }

  public static void setCommonParam(String commonParam) {
    HttpRequest.commonParam = commonParam;
  }

  public static String buildImageUrl(String imageSrc) {
    // Null or empty gives "", and absolute http or https URLs pass unchanged. Any other value is
    // appended to a fixed image base, so "a/b.jpg" becomes that base followed by "a/b.jpg".
    if (TextUtils.isEmpty(imageSrc)) {
      return "";
    }
    else if (imageSrc.startsWith("http://") || imageSrc.startsWith("https://")) {
      return imageSrc;
    } else {
      return "https://shuapi.jiaston.com/BookFiles/BookImages/" + imageSrc;
    }
  }

  /**
   * Matches the string exactly. A null or unknown type falls through to the Base64 business JSON
   * handler, not to the plist default.
   */
  public static ResponseHandler createHandler(String responseType) {
    if (TextUtils.equals(JSON_BASE64_TYPE, responseType)) {
      return new BusinessJsonResponseHandler(true);
    } else if (TextUtils.equals(BUSINESS_JSON_TYPE, responseType)) {
      return new BusinessJsonResponseHandler(false);
    } else if (TextUtils.equals(JSON_TYPE, responseType)) {
      return new JsonResponseHandler();
    } else if (TextUtils.equals(IMAGE_TYPE, responseType)) {
      return new ImageResponseHandler();
    } else if (TextUtils.equals(TEXT_TYPE, responseType)) {
      return new TextResponseHandler();
    } else if (TextUtils.equals(FILE_TYPE, responseType)) {
      return new FileResponseHandler();
    } else if (TextUtils.equals(BUSINESS_PLIST_TYPE, responseType)) {
      return new PlistResponseHandler();
    }
    return new BusinessJsonResponseHandler(true);
  }

  public static class Builder {

    /**
     * The request is created up front, and build returns this same object every time. Setters
     * called after build, or a second build, change the request already handed out.
     */
    private HttpRequest httpRequest = new HttpRequest();

    public Builder setContext(Context context) {
      httpRequest.setContext(context);
      return this;
    }

    public Builder setResponseType(String responseType) {
      httpRequest.responseType = responseType;
      return this;
    }

    public Builder setCommonParamsEnabled(boolean enabled) {
      httpRequest.commonParamsEnabled = enabled;
      return this;
    }

    public Builder setTag(Object tag) {
      httpRequest.setTag(tag);
      return this;
    }

    public Builder setCacheKey(String cacheKey) {
      httpRequest.setCacheKey(cacheKey);
      return this;
    }

    /**
     * Replaces the value of 1 set by the private constructor.
     */
    public Builder setTimeout(int timeoutMilliSec) {
      httpRequest.setTimeout(timeoutMilliSec);
      return this;
    }

    public Builder setBody(String body) {
      httpRequest.getParams().setBody(body);
      return this;
    }

    public Builder addHeader(String key, String val) {
      httpRequest.addHeader(key, val);
      return this;
    }

    public Builder addQuery(String key, String val) {
      httpRequest.addQuery(key, val);
      return this;
    }

    public Builder addFileStream(String key, InputStream f, String filename) {
      httpRequest.getParams().addFileStream(key, f, filename);
      return this;
    }

    public Builder addFile(String key, File f) {
      httpRequest.getParams().addFile(key, f);
      return this;
    }

    public Builder addFiles(String key, File[] file) {
      httpRequest.getParams().addFiles(key, file);
      return this;
    }

    public Builder setJsonBody(JSONObject jo) {
      httpRequest.getParams().setJsonBody(jo);
      return this;
    }

    public Builder addParam(String key, Object val) {
      httpRequest.getParams().put(key, val);
      return this;
    }

    public Builder addParams(Map<String, Object> params) {
      httpRequest.getParams().putAll(params);
      return this;
    }

    /**
     * Merges the given entries into the existing params object rather than replacing it, so
     * addCommonParams still does nothing.
     */
    public Builder setParams(RequestParams params) {
      httpRequest.getParams().putAll(params);
      return this;
    }

    public Builder setAccept(String accept) {
      addHeader("Accept", accept);
      return this;
    }

    public Builder setCallback(RequestCallback callback) {
      httpRequest.setCallback(callback);
      return this;
    }

    public Builder setShowErrorOnFailure(boolean showError) {
      httpRequest.showErrorOnFailure = showError;
      return this;
    }

    public Builder setShowProgress(boolean showProgress) {
      httpRequest.showProgress = showProgress;
      return this;
    }

    public Builder setDialogTitle(String dialogTitle) {
      httpRequest.dialogTitle = dialogTitle;
      return this;
    }

    /**
     * Resolves the string resource at once and stores the text as the dialog title.
     */
    public Builder setDialogMessage(@StringRes int dialogTitle) {
      setDialogTitle(ResourceUtils.getString(dialogTitle));
      return this;
    }

    public Builder setForceRefreshFlag(boolean forceRefresh) {
      httpRequest.setForceRefresh(forceRefresh);
      return this;
    }

    /**
     * Only sets useCache.
     */
    public Builder setUseCacheOnly(boolean useCache) {
      httpRequest.setUseCache(useCache);
      return this;
    }

    public Builder setCacheControl(CacheControl cacheControl) {
      httpRequest.setCacheControl(cacheControl);
      return this;
    }

    /**
     * Sets the request URL directly; FileResponseHandler uses this same value as its local file
     * path.
     */
    public Builder setUrlFromCachePath(String path) {
      httpRequest.setUrl(path);
      return this;
    }

    public Builder setListener(RequestListener listener) {
      httpRequest.setListener(listener);
      return this;
    }

    public HttpRequest build() {
      return httpRequest;
    }

  }
}
