package com.dorvitix.bz.cmyer;

import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected com.a.a.b.g imageLoader = com.a.a.b.g.a();
}
