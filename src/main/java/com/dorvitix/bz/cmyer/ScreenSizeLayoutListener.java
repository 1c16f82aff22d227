/*
 * Gives CheckImageActivity's imageView the usable screen size once the window has been laid out.
 * The status bar height is read from the visible display frame's top edge.
 */
package com.dorvitix.bz.cmyer;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class ScreenSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final CheckImageActivity activity;

    ScreenSizeLayoutListener(CheckImageActivity activity)
    {
        this.activity = activity;
    }

    public void onGlobalLayout()
    {
        // measure the status bar once and hand the usable area to the view
        if (activity.statusBarHeight == 0)
        {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            activity.statusBarHeight = frame.top;
            // With windowHeight 1920 and a 72-pixel status bar, the view gets height 1848.
            activity.imageView.setScreen_H(activity.windowHeight - activity.statusBarHeight);
            activity.imageView.setScreen_W(activity.windowWidth);
        }
    }
}
