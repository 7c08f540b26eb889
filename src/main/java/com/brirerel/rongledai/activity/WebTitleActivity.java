/*
 * Shows a web page below a toolbar whose title comes from the intent's title extra, with the URL
 * and back-step flag read under the same keys as the title-less web screen. initIntentData must
 * run before initView, because initView writes mExtra into the title view. loadHtml then loads url
 * if one was given. Every link opens inside this view, and the back key steps through page history
 * while enable_goback allows it.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;

public class WebTitleActivity extends BaseActivity {

    public static final String _URL = "url";
    public static final String _Enable_goback = "cangoback";

    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.base_web_layout;
    }

    private String mExtra;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        initView();
        initWeb();
        loadHtml();
    }

    private void loadHtml() {
        if (url != null)
            webView.loadUrl(url);
    }

    protected TextView mTitle;
    protected RelativeLayout mToolbar;
    protected TextView mRightDeclare;

    /**
     * 设置web url
     */
    private void initIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra(_URL);
        // A missing title extra leaves mExtra null and the title view empty.
        mExtra = getIntent().getStringExtra("title");
        enable_goback = intent.getBooleanExtra(_Enable_goback, true);
    }

    private void initWeb() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * This default lasts only until initIntentData runs. A missing url extra makes it null, and
     * loadHtml then skips loading.
     */
    private String url = "";
    boolean enable_goback = true;

    /**
     * 初始化展示
     */
    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        mTitle = (TextView) findViewById(R.id.title);
        mRightDeclare = (TextView) findViewById(R.id.right_declare);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);

        mTitle.setText(mExtra);
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 添加对 返回键的处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//避免按一次后台执行多次
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK://返回
                    if (enable_goback) {
                        // With no history left, control falls through to the base key handling.
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
