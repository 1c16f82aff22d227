// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (social sharing service, not served to
// this build). Setup calls are no-ops; getPlatform(name) gives a Platform whose share() reports
// the share as completed to its listener (there is no share target on this host).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void registerPlatform(Class platformClass) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static void stopSDK(Context context) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
