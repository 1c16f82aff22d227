// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView, whose GIF decoder is
// native code built for Android devices that a host JVM cannot load: a plain ImageView
// (a GIF shows as its first frame, as ImageView decodes it).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
