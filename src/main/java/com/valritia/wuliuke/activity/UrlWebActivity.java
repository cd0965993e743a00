/*
 * Loads the page named by the intent's "url" extra into a WebView with JavaScript on. Link
 * navigation stays inside the same WebView, and each received page title is copied into the title
 * bar. The subclasses add nothing, so they share this layout and behavior.
 */
package com.valritia.wuliuke.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.ui.TitleBarView;

/**
 * 显示"url"网页的界面，联系我们、常见问题、法律条款和用户协议共用
 */
abstract class UrlWebActivity extends BaseActivity {
	private TitleBarView title_bar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// 字段在基类中，不用注解注入
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps the navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// 标题用网页的标题
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				title_bar.setTitleText(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
