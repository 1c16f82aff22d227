package com.solnero.exam;

import android.content.DialogInterface;

/**
 * "取消" in the close-animation dialog: the animation stays on.
 */
class CancelAniListener implements DialogInterface.OnClickListener
{
	final QuestionFragment fragment;

	CancelAniListener(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
