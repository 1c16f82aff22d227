/*
 * Abstract base that gives every subclass the shared image loader singleton as a protected field.
 */
package com.dorvitix.bz.cmyer;

import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
}
