package com.solnero.exam;

import android.widget.PopupWindow;

/**
 * Once the guide has closed it is not shown again, and the answer animation follows.
 */
class GuideDismissListener implements PopupWindow.OnDismissListener
{
	final QuestionFragment fragment;

	GuideDismissListener(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onDismiss()
	{
		fragment.prefs.edit().putBoolean("is_frist_show_ani", false).commit();
		fragment.showAniPopup();
	}
}
