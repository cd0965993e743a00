// Stand-in for ShareSDK's Platform, an outside sharing service: no network. share() records what is shared
// in ShareSDK.shared, then tells the listener, on the main thread, that the share is complete.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/** The action reported to a PlatformActionListener. */
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private String title;
		private String text;
		private String titleUrl;
		private String url;
		private String imageUrl;
		private String imagePath;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The outcome is told later on the main thread, so a listener set right after share() still hears it. */
	public void share(ShareParams sp) {
		final boolean done = ShareSDK.started;
		if (done) {
			ShareSDK.shared.add(new ShareSDK.Shared(name, sp.title, sp.text, sp.titleUrl, sp.url, sp.imageUrl,
					sp.imagePath, sp.shareType));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (done) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(Platform.this, ACTION_SHARE, new IllegalStateException("ShareSDK.initSDK was not called"));
				}
			}
		});
	}
}
