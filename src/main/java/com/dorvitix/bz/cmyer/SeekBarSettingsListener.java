/*
 * Applies the brightness chosen on CheckAnswerActivity's seek bar as the bar moves. It passes the
 * same value to both BrightnessUtils.setBrightness overloads: one given the activity, the other
 * its ContentResolver.
 */
package com.dorvitix.bz.cmyer;

import android.widget.SeekBar;

import com.solnero.utils.BrightnessUtils;

class SeekBarSettingsListener implements SeekBar.OnSeekBarChangeListener
{
    final CheckAnswerActivity activity;

    SeekBarSettingsListener(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * fromUser is not checked, so programmatic progress changes apply brightness too.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // values below 10 are ignored
        if (progress >= 10)
        {
            BrightnessUtils.setBrightness(progress, activity);
            BrightnessUtils.setBrightness(progress, activity.getContentResolver());
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
