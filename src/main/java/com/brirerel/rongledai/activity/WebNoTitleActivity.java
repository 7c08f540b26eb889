/*
 * Shows a web page full-screen from the URL passed in the intent, and closes itself when the page
 * navigates to any of three fixed addresses. onCreate finds the WebView, reads the url and
 * back-step extras, configures the view, then loads. initIntentData must run before loadHtml,
 * since loadHtml reads url. While enable_goback is true, the back key steps through the page's
 * history before leaving the screen.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;

public class WebNoTitleActivity   extends BaseActivity {
    /**
     * Extra keys read by initIntentData. Callers put the URL under _URL and may turn off history
     * back-stepping with _Enable_goback.
     */
    public static final String _URL = "url";
    public static final String _Enable_goback = "cangoback";
    protected WebView mWebView;
    boolean enable_goback =true;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_no_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initIntentData();
        initWeb();
        loadHtml();
    }

    private void loadHtml() {
        // getStringExtra returns null when the extra is missing, which replaces the empty default,
        // and then nothing is loaded.
        if(url!=null)
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//避免按一次后台执行多次
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK://返回
                    if (enable_goback) {
                        if (mWebView.canGoBack()){
                            mWebView.goBack();
                            return true;
                        }
                    }
            }
        }
        // Reached when back-stepping is off, the history is empty, or another key was pressed; the
        // event goes to the base key handling.
        return super.onKeyDown(keyCode, event);
    }

    WebChromeClient wcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //这里可以知道h5的标题
        }
    };
    private void initWeb() {
        mWebView.setWebChromeClient(wcc);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setDomStorageEnabled(true);
        // Pages are fetched from the network rather than from the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 到达这些地址时关闭页面
                if (url != null) {
                    // Matching is by substring anywhere in the URL, so a link that merely contains
                    // one of these addresses also closes the screen.
                    if (url.indexOf("http://203.0.113.10:10002") != -1) {
                        finish();
                    }
                    if (url.indexOf("http://m.partnerapp.example/") != -1) {
                        finish();
                    }
                    if (url.indexOf("http://m.lendapp.example/#/main/index")!=-1){
                        finish();
                    }
                }
                // Any other link opens in this view; a page that closes the screen is not loaded.
                return isFinishing();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });

    }


    private String url = "";
    private void initIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra(_URL);
        enable_goback = intent.getBooleanExtra(_Enable_goback, true);

    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);

    }


}
