/*
 * Shows a red-packet page in a WebView at the URL passed under WEBVIEWURL, with a tinted title bar
 * and a personal icon. Tapping that icon calls requestRangeURL, which sends a GET for a ranking
 * link built from the shared user id and token. On flag "1", this screen finishes and
 * PersonalRedPackageActivity starts with the returned info string as its REDRANGEURL.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewRedPackageActivity extends BaseActivity {
	private WebView redPackageWebView;
	private String webViewUrl;
	private ImageView titleImage;
	private TitleBarView titlebar;
	/**
	 * Created in initView, which onCreate runs before the title image gets its click listener, so
	 * requestRangeURL always finds it set.
	 */
	private HttpUtils httpUtils;
	private RelativeLayout toolBarRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_redpackage);
		initView();
		redPackageWebView.getSettings().setJavaScriptEnabled(true);
		redPackageWebView.getSettings().setLoadsImagesAutomatically(true);
		redPackageWebView.clearCache(true);
		redPackageWebView.loadUrl(webViewUrl);
		// Returning true after loadUrl keeps every followed link inside this WebView.
		redPackageWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		titleImage.setVisibility(View.VISIBLE);
		toolBarRelativeLayout.setBackgroundResource(R.color.red_statusbar);
		titleImage.setBackgroundResource(R.drawable.redpackage_personal);
		titleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				requestRangeURL();

			}

		});
	}

	public void requestRangeURL() {
		// The id and token are appended to the base path as they are; for a base B, user id 7 and
		// token ab, the request goes to B7/token/ab.
		StringBuilder url = new StringBuilder(
				String.valueOf(GlobalConstants.GET_OBTAIN_RANGE_URL)).append(MainActivity.userId).append("/token/").append(MainActivity.token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url.toString(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WebViewRedPackageActivity.this, "请求出错，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					if ("1".equals(json.getString("flag"))) {
						// This screen finishes before the next one starts, so going back from the
						// ranking page skips it.
						finish();
						Intent intent = new Intent(WebViewRedPackageActivity.this, PersonalRedPackageActivity.class);
						// info carries the ranking URL that PersonalRedPackageActivity loads and
						// shares.
						intent.putExtra("REDRANGEURL", json.getString("info"));
						startActivity(intent);
					} else {
						Toast.makeText(WebViewRedPackageActivity.this, "请求错误，请重试！", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		httpUtils = new HttpUtils();
		webViewUrl = getIntent().getStringExtra("WEBVIEWURL");
		titlebar = (TitleBarView) findViewById(R.id.tbv);
		titleImage = (ImageView) titlebar.getShowTileImage();
		redPackageWebView = (WebView) findViewById(R.id.redPackageWebView);
		toolBarRelativeLayout = (RelativeLayout) titlebar.getToolBarLayout();
	}
}
