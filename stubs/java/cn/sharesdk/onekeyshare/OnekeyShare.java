// Stand-in for ShareSDK's OnekeyShare sheet, an outside sharing service: no network. show() records what is
// shared in ShareSDK.shared, with no platform chosen.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void show(Context context) {
		ShareSDK.shared.add(new ShareSDK.Shared(null, title, text, titleUrl, url, imageUrl, null, 0));
	}
}
