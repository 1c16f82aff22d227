// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (social sharing service, not served to
// this build). There is no share target on this host: share() always reports onError to the
// listener, with an UnsupportedOperationException saying so (never onComplete).
package cn.sharesdk.framework;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new UnsupportedOperationException(
					"no share target on this host: " + name));
		}
	}

	public static class ShareParams {
		private int shareType;
		private String url;
		private String title;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
