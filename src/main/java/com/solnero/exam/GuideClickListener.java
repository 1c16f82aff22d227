package com.solnero.exam;

import android.view.View;

/**
 * A tap on the first-run guide closes it.
 */
class GuideClickListener implements View.OnClickListener
{
	final QuestionFragment fragment;

	GuideClickListener(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if(fragment.guidePopup != null && fragment.guidePopup.isShowing())
			fragment.guidePopup.dismiss();
	}
}
