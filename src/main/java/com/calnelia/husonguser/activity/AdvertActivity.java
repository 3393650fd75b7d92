/*
 * Shows the web page named by the intent's "url" extra in a WebView, with a progress bar while
 * each page loads. Pages can run JavaScript and can call a bridge object named "mobile" to close
 * the screen with result 1002. MyWebChromeClient handles a page's full-screen custom view (such as
 * a video) by hiding the content frame and putting the page's view in its place, then undoing this
 * on hide. The shared inFullScreen and mCustomView fields tie it to the back button, which leaves
 * full screen first, then steps back through web history, and only then finishes.
 */
package com.calnelia.husonguser.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.LogUtil;

public class AdvertActivity extends BaseActivity {

    private LinearLayout mProgressbarLayout;

    private FrameLayout mContentView;

    private WebView mWebView;

    /**
     * The full-screen view the page supplied; while it is non-null, a second show request is
     * turned away.
     */
    private View mCustomView = null;

    private String url;

    private String mUrl;

    /**
     * True between showing and hiding a custom view; the back button reads it to choose between
     * leaving full screen and navigating back.
     */
    private boolean inFullScreen = false;

    /**
     * Captures the activity itself at construction; it is used as the Context for toasts.
     */
    private Context mContext = this;

    private MyWebChromeClient myWebChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advert);

        url = getIntent().getStringExtra("url");
        LogUtil.i("url", url);
        // A missing or empty extra shows a toast and calls finish; otherwise the value is kept in
        // mUrl for loading.
        if (url != null && !url.equals("")) {
            mUrl = url;
        } else {
            AppToast.toastShortMessage(mContext, "系统错误，请重启");
            this.finish();
        }

        // initViews must run before initWebView, because initWebView dereferences mWebView.
        initViews();
        initWebView();

        /**
         * 开启窗口硬件加速（仅针对Android 4.0之后有效）
         */
        if (this.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Sets the hardware-acceleration window flag only when the SDK level is 14 or higher.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        try {
            // Any exception from loading is only printed, so the title and back-button setup below
            // still run.
            mWebView.loadUrl(mUrl, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        initTitle("广告详情");
        initFinish();
    }

    private void initViews() {
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mProgressbarLayout = (LinearLayout) findViewById(R.id.progressbar_layout);
        mWebView = (WebView) findViewById(R.id.webview_player);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        // File access is turned off for the WebView, and from API 16 also for file: URLs reaching
        // other files or other origins.
        settings.setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setLoadWithOverviewMode(true);

        // Single-column layout with a wide viewport and overview mode makes pages fit the screen
        // width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);

        myWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(myWebChromeClient);

        mWebView.setWebViewClient(new MyWebViewClient());
        // Instances of this local class are exposed to page scripts as "mobile". Only
        // @JavascriptInterface methods are callable from JavaScript, and such calls run on a
        // background thread of the WebView, not the UI thread.
        class JsObject {
            @Override
            @JavascriptInterface
            public String toString() {
                return "mobile";
            }

            @JavascriptInterface
            public void JsFinish() {
                // The result code 1002 tells the caller that the page closed the screen itself.
                setResult(1002);
                finish();
            }
        }
        mWebView.addJavascriptInterface(new JsObject(), "mobile");

        // Loads an empty HTML document first; the real URL is loaded afterwards in onCreate.
        mWebView.loadData("", "text/html", null);
    }

    class MyWebChromeClient extends WebChromeClient {

        private CustomViewCallback mCustomViewCallback;

        /**
         * Starts as portrait; each accepted show request replaces it with the activity's current
         * requested orientation, and hiding reapplies it.
         */
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Routes the two-argument callback into the three-argument handler below with the
            // stored orientation, then lets the base class run.
            this.onShowCustomView(view, mOriginalOrientation, callback);

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {

            if (mCustomView != null) {
                // Declines an overlapping request by telling the page at once that its view is
                // hidden, so the page does not wait on it.
                callback.onCustomViewHidden();
            } else {
                // Below SDK level 14 the request is neither shown nor declined, and the callback
                // is not kept.
                if (AdvertActivity.this.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    inFullScreen = true;

                    mCustomView = view;

                    this.mCustomViewCallback = callback;
                    this.mOriginalOrientation = getRequestedOrientation();

                    // The custom view is added to the content frame's parent at full size, so it
                    // occupies the space of the now hidden frame.
                    mContentView.setVisibility(View.GONE);
                    ((ViewGroup) mContentView.getParent()).addView(view,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    AdvertActivity.this
                            .setRequestedOrientation(mOriginalOrientation);

                }
            }
        }

        @Override
        public void onHideCustomView() {

            // The flag is reset and the content frame is shown even when no custom view exists;
            // the removal steps below run only if one is shown.
            inFullScreen = false;

            mContentView.setVisibility(View.VISIBLE);

            if (mCustomView != null) {
                mCustomView.setVisibility(View.GONE);
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);

                // Clearing the field lets the next show request through.
                mCustomView = null;

                try {
                    // Tells the page its full-screen view is gone; any exception here is only
                    // printed, so the orientation is still restored.
                    this.mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AdvertActivity.this
                        .setRequestedOrientation(mOriginalOrientation);
            }
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            /**
             * 开始载入页面显示进度条
             */

            mProgressbarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            /**
             * 载入页面完成隐藏进度条
             */

            mProgressbarLayout.setVisibility(View.GONE);
            // Makes the WebView visible once a page has loaded.
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取当前手机系统版本号
     *
     * @return 系统版本号
     */
    public static int getPhoneAndroidSDK() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the activity's lifecycle to the WebView so it pauses and resumes its own
        // processing along with the screen.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    private void initFinish() {

        final ImageView back_img = (ImageView) this.findViewById(R.id.back_img);
        back_img.setVisibility(View.VISIBLE);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority order: leave full screen first, then go back in web history, then close
                // the activity.
                if (inFullScreen) {

                    myWebChromeClient.onHideCustomView();
                } else {

                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        AdvertActivity.this.finish();
                    }
                }

            }
        });
    }
}
