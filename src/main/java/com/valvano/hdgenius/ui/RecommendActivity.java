/*
 * Shows a fixed web page in a WebView with JavaScript enabled, plus a label with the app's version
 * name. A progress bar follows the page's loading through WebChromeClient callbacks.
 */
package com.valvano.hdgenius.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.base.BaseActivity;

public class RecommendActivity extends BaseActivity {
    private static final String URL = "http://www.frame-share.example/Index/sharea/frameID";
    private WebView mWeb;
    private ProgressBar mPbProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolTitle(R.string.recommend_home);
        initView();
    }

    private void initView() {
        mWeb = findViewById(R.id.web);
        mPbProgress = findViewById(R.id.pb_progress);
        TextView mTvVersion = findViewById(R.id.tv_version);
        // The version name fills the format argument of the recommend_version string.
        mTvVersion.setText(getString(R.string.recommend_version,AppUtils.getAppVersionName()));
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value makes it visible again, so it
                // reappears whenever a later page starts loading.
                if (newProgress == 100) {
                    mPbProgress.setVisibility(View.GONE);
                } else {
                    mPbProgress.setVisibility(View.VISIBLE);
                    mPbProgress.setProgress(newProgress);
                }
            }
        });
        mWeb.loadUrl(URL);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend;
    }
}
