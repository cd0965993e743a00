/*
 * Shows a ranking page in a WebView at the URL passed under REDRANGEURL and lets the user share
 * it. initView reads that URL, wires the title bar's share and back images, and decides whether a
 * virtual navigation bar is likely; onCreate then configures and loads the WebView. Tapping the
 * share image builds ShareParams and opens a bottom PopupWindow. Its four text buttons route
 * through onClick to QQ, WeChat, WeChat Moments or cancel, and each path dismisses the popup.
 */
package com.valritia.wuliuke;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.ui.TitleBarView;

public class PersonalRedPackageActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView redPackagePersonalWebView;
	private String rangeUrl;
	private TitleBarView titlebar;
	private ImageView titleImage;
	private ImageView backButton;
	private RelativeLayout toolBarRelativeLayout;
	/**
	 * The share popup; set to null once dismissed, so later checks see no window.
	 */
	private PopupWindow window;
	/**
	 * True when the device lacks a hardware back or home key; showPopup reads it to decide whether
	 * to reveal an extra view.
	 */
	private boolean hasSystemUi = false;
	private Platform platform;
	/**
	 * Built in showPopup and reused by the share cases in onClick. The share buttons exist only
	 * inside that popup, so sp is already set whenever they are tapped.
	 */
	private Platform.ShareParams sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_red_package);
		initView();
		redPackagePersonalWebView.getSettings().setJavaScriptEnabled(true);
		redPackagePersonalWebView.getSettings().setLoadsImagesAutomatically(
				true);
		// Passing true also clears disk-cached files, so the ranking page is fetched fresh each
		// time.
		redPackagePersonalWebView.clearCache(true);
		redPackagePersonalWebView.loadUrl(rangeUrl);
		// Loading the URL in the same view and returning true keeps every followed link inside
		// this WebView instead of handing it to another app.
		redPackagePersonalWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
	}

	private void initView() {
		// Read before onCreate calls loadUrl; the same value later becomes the share title URL and
		// link.
		rangeUrl = getIntent().getStringExtra("REDRANGEURL");
		titlebar = (TitleBarView) findViewById(R.id.tbv);
		titleImage = (ImageView) titlebar.getShowTileImage();
		backButton = (ImageView) titlebar.getBackImage();
		redPackagePersonalWebView = (WebView) findViewById(R.id.redPackagePersonalWebView);
		toolBarRelativeLayout = (RelativeLayout) titlebar.getToolBarLayout();
		toolBarRelativeLayout.setBackgroundResource(R.color.red_statusbar);
		titleImage.setVisibility(View.VISIBLE);
		titleImage.setBackgroundResource(R.drawable.image_share);
		// Sets hasSystemUi before any tap can reach showPopup.
		checkSystemUi();
	}

	private void showPopup() {
		// ShareSDK is initialised on every tap, before any platform is looked up in onClick.
		ShareSDK.initSDK(this);
		sp = new Platform.ShareParams();
		sp.setTitle("物流人“服不服”抢红包排行榜！");
		sp.setText("物流人的升值助手");
		sp.setTitleUrl(rangeUrl);
		sp.setUrl(rangeUrl);
		sp.setImageUrl("http://share.example/edu/activity/img/share_red.png");
		View layout = View.inflate(this, R.layout.popup_share, null);
		// The layout's view with id view is made visible only when hasSystemUi is true.
		if (hasSystemUi) {
			layout.findViewById(R.id.view).setVisibility(View.VISIBLE);
		}

		// Created full size, then resized to full width and wrapped height by the setters below
		// before it is shown.
		window = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
		TextView tv_qq = (TextView) layout.findViewById(R.id.tv_qq);
		TextView tv_wechat = (TextView) layout.findViewById(R.id.tv_wechat);
		TextView tv_wechatmoments = (TextView) layout
				.findViewById(R.id.tv_wechatmoments);

		tv_cancel.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		tv_wechat.setOnClickListener(this);
		tv_wechatmoments.setOnClickListener(this);

		window.setContentView(layout);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key and touch focus while it shows.
		window.setFocusable(true);
		window.setAnimationStyle(R.style.AnimBottom);
		// The title bar serves only as an anchor to reach its window; Gravity.BOTTOM with zero
		// offsets places the popup at the bottom edge.
		window.showAtLocation(titlebar, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The platform argument is not read; the method only closes the popup after a share call has
	 * been issued.
	 */
	private void callBack(Platform platform) {
		if (null != window && window.isShowing()) {
			window.dismiss();
			window = null;
		}
	}

	private void checkSystemUi() {
		// The device counts as having no virtual navigation bar only when both hardware keys
		// exist; missing either one sets hasSystemUi to true.
		boolean hasBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (hasBackKey && hasHomeKey) {
			// 有实体按键，没有虚拟导航栏
			hasSystemUi = false;
		} else {
			hasSystemUi = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (null != window && window.isShowing()) {
				window.dismiss();
				window = null;
			}
			break;
		case R.id.tv_wechat:
			// The webpage share type is passed only for the two WeChat targets; QQ shares with the
			// type left at its default.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// getPlatform looks the target up by its NAME constant, and share hands it the
			// prepared sp.
			platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.share(sp);
			callBack(platform);
			break;
		case R.id.tv_wechatmoments:
			sp.setShareType(Platform.SHARE_WEBPAGE);
			platform = ShareSDK.getPlatform(WechatMoments.NAME);
			platform.share(sp);
			callBack(platform);
			break;
		case R.id.tv_qq:
			platform = ShareSDK.getPlatform(QQ.NAME);
			platform.share(sp);
			callBack(platform);
			break;
		}
	}
}
