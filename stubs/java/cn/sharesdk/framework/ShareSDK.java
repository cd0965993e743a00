// Stand-in for ShareSDK, an outside sharing service: no network. What is shared is kept in ShareSDK.shared,
// in order, so that a run can read it back.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class ShareSDK {

	/** One share: the platform's name (null for OnekeyShare's own sheet) and what was given to it. */
	public static class Shared {
		public final String platform;
		public final String title;
		public final String text;
		public final String titleUrl;
		public final String url;
		public final String imageUrl;
		public final String imagePath;
		public final int shareType;

		public Shared(String platform, String title, String text, String titleUrl, String url, String imageUrl,
				String imagePath, int shareType) {
			this.platform = platform;
			this.title = title;
			this.text = text;
			this.titleUrl = titleUrl;
			this.url = url;
			this.imageUrl = imageUrl;
			this.imagePath = imagePath;
			this.shareType = shareType;
		}
	}

	public static final List<Shared> shared = Collections.synchronizedList(new ArrayList<Shared>());

	/** Between initSDK and stopSDK; a platform cannot share outside it. */
	static boolean started;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
