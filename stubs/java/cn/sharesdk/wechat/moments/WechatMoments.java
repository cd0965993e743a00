// Stand-in for ShareSDK's WechatMoments platform: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
