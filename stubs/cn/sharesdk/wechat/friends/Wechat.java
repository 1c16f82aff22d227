// Stand-in for ShareSDK's WeChat platform cn.sharesdk.wechat.friends.Wechat (social sharing
// service, not served to this build): only its ShareParams, which are Platform.ShareParams.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static class ShareParams extends Platform.ShareParams {
	}
}
