// Stand-in for ShareSDK's QQ platform: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
