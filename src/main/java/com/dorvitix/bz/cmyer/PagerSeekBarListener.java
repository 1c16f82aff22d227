/*
 * Moves CheckAnswerActivity's pager to the seek bar's position and updates the title and
 * currentPage. The bar is 0-based and the display is 1-based: progress 4 of 20 shows "5/20".
 */
package com.dorvitix.bz.cmyer;

import android.widget.SeekBar;

class PagerSeekBarListener  implements SeekBar.OnSeekBarChangeListener
{
    final CheckAnswerActivity activity;

    PagerSeekBarListener(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * fromUser is not checked, so programmatic progress changes move the pager too.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        activity.pager.setCurrentItem(progress);
        String title = (progress + 1) + "/" + activity.questions.size();
        activity.titleView.setText(title);
        activity.currentPage = (progress + 1);
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
