// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (social sharing service,
// not served to this build): the callback a Platform reports a share's outcome to.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
