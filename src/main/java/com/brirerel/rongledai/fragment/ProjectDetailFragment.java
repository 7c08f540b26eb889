/*
 * Shows one of two server pages for a product in a WebView. The product id and a flag come from
 * the arguments; flag 1 loads the product details page, and any other value loads the page
 * described in the class comment as safety assurance. onCreateView reads both arguments before
 * initView configures the WebView and loads the chosen URL.
 */
package com.brirerel.rongledai.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.widget.CustomWebView;

/**
 * 项目详情
 * 1代表产品详情
 * 其他代表安全保障
 */
public class ProjectDetailFragment extends BaseFragment {
    protected CustomWebView mWebView;
    protected View rootView;
    private String mProductId;
    /**
     * 1 selects the details page; every other value selects the safety page.
     */
    private int mFlag;

    public static ProjectDetailFragment newInstance(String productId, int flag) {
        Bundle args = new Bundle();
        args.putString("productId", productId);
        args.putInt("flag", flag);
        ProjectDetailFragment fragment = new ProjectDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.project_detail_fragment, container, false);
        // Read before initView, which uses both values to choose the URL.
        mProductId = getArguments().getString("productId");
        mFlag = getArguments().getInt("flag");
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        mWebView = (CustomWebView) view.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // Zoom, wide viewport and overview mode fit the page to the screen width; JavaScript and
        // DOM storage are on for page scripts, and LOAD_NO_CACHE fetches the page from the network
        // every time.
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Without a product id nothing is loaded and the WebView stays blank.
        if (mProductId != null) {
            // For example, newInstance(id, 1) loads the details page and newInstance(id, 2) the
            // safety page.
            if (mFlag == 1) {
                mWebView.loadUrl("http://api-app.p2p-app.example/api/h5/product/details?productId=" + mProductId);
            } else {
                mWebView.loadUrl("http://api-app.p2p-app.example/api/h5/product/safty?productId=" + mProductId);
            }
        }
    }
}
