/*
 * Keeps CheckAnswerActivity in step with the pager. When a page is selected, it sets currentPage
 * and the "n/total" title. It also sets the favourite button and the collected flag from
 * isCollected for that page's question. Scroll callbacks do nothing.
 */
package com.dorvitix.bz.cmyer;

import android.support.v4.view.ViewPager;

import com.solnero.model.Question;

class QuesPageChangeListener2 implements ViewPager.OnPageChangeListener
{
    final CheckAnswerActivity activity;

    QuesPageChangeListener2(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        activity.currentPage = (1 + position);
        String title = (1 + position) + "/" + activity.questions.size();
        activity.titleView.setText(title);
        Question question = (Question)activity.questions.get(position);
        // Both branches assign collected outright, so each page change resyncs it; position 2 of
        // 10 shows "3/10".
        if (activity.isCollected(question.getId()))
        {
            activity.collectButton.setSelected(true);
            activity.collected = true;
            activity.collectButton.setText("取消收藏");
        }
        else
        {
            activity.collectButton.setSelected(false);
            activity.collected = false;
            activity.collectButton.setText("收藏此题");
        }
    }
}
