/*
 * Reacts to pager movement on the question screen. When a page is selected, it refreshes that
 * page's fragment for answer mode or practice mode and sets the collect button from the cached
 * favorites. It also stores currentPage as 1-based and updates the page counter. Scroll-state
 * changes record the page a drag starts on and toast when a drag settles back on the first or last
 * page.
 */
package com.dorvitix.bz.cmyer;

import android.support.v4.view.ViewPager;

import com.solnero.model.Question;
import com.solnero.exam.QuestionFragment;
import com.solnero.utils.ToastUtils;

class QuesPageChangeListener implements ViewPager.OnPageChangeListener {
	final QuesActivityRe activity;

	QuesPageChangeListener(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int pageNo) {
		QuestionFragment curFragment = (QuestionFragment) activity.fragments
				.get(pageNo);
		// A fragment that is not resumed yet is skipped; the button and counter below still
		// update.
		if (curFragment.isResumed()) {
			if (activity.answerMode) {
				curFragment.refreshStats();
				curFragment.showAnswerState();
			} else {
				curFragment.resetOptions();
				curFragment.resetAnswers();
			}
		}
		// fragments and questions are both indexed by page number, so the two lists must share
		// order and length.
		Question nextQue = (Question) activity.questions.get(pageNo);
		boolean isCollected = activity.isQuestionCollected(nextQue
				.getId());
		if (isCollected) {
			activity.collectButton.setSelected(true);
			activity.collected = true;
			activity.collectButton.setText("取消收藏");
			activity.collectButton
					.setTextColor(activity.getResources()
							.getColor(R.color.ques_ctrl_collect));
		} else {
			activity.collectButton.setSelected(false);
			activity.collected = false;
			activity.collectButton.setText("收藏此题");
			activity.collectButton
					.setTextColor(activity.getResources()
							.getColor(R.color.item_answer_text));
		}
		// pageNo is 0-based while currentPage is 1-based, which is why the edge checks compare
		// against 1 and questions.size().
		activity.currentPage = pageNo+1;
		activity.pageCounter.setText((pageNo + 1) + "/" + activity.questions.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// With no questions, drags are neither recorded nor checked, so no edge toast can appear.
		if (activity.questions.size() != 0) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// dragStartPage holds the page where the drag began. Settling on that same page
				// at 1 or N means the swipe went past an end. For example, with N=10, a drag from
				// page 10 that settles on 10 gives the last-page toast.
				if (activity.dragStartPage == activity.currentPage
						&& activity.currentPage == 1) {
					ToastUtils.show("已经是第一页了");
				} else if (activity.dragStartPage == activity.currentPage
						&& activity.currentPage == activity.questions
								.size()) {
					ToastUtils.show("已经是最后一页了");
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				activity.dragStartPage = activity.currentPage;
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
}
