package com.solnero.exam;

import android.widget.PopupWindow;

/**
 * When the answer animation closes, the practice moves on to the next page.
 */
class AniDismissListener implements PopupWindow.OnDismissListener
{
	final QuestionFragment fragment;

	AniDismissListener(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onDismiss()
	{
		fragment.activity.resetCurrentPage();
	}
}
