/*
 * Hosts a single WebView that loads a fixed start page. Every link it follows stays in the same
 * view, because shouldOverrideUrlLoading loads the URL itself and returns true. Its settings are
 * left untouched.
 */
package com.valritia.wuliuke;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valritia.wuliuke.base.BaseActivity;

public class RedPacakageSceneActivity extends BaseActivity {
	private WebView redPackageSceneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pacakage_scene);
		redPackageSceneView = (WebView) findViewById(R.id.redPackageSceneView);

		redPackageSceneView.loadUrl("https://www.baidu.com/");
		redPackageSceneView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}
}
