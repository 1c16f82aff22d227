package com.solnero.exam;

/**
 * Posted with a delay; asks the fragment's handler to close the answer animation.
 */
class DismissAniRunnable implements Runnable
{
	final QuestionFragment fragment;

	DismissAniRunnable(QuestionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.dismissHandler.sendEmptyMessage(1);
	}
}
