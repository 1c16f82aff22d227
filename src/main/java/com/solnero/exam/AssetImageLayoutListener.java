/*
 * Once the dialog's image view is laid out, measures the window's top offset and gives the
 * DragImageView its usable screen height and width.
 */
package com.solnero.exam;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class AssetImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AssetImageFragment fragment;

    AssetImageLayoutListener(AssetImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (this.fragment.topOffset == 0) {
            Rect rect = new Rect();
            this.fragment.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Example: screenHeight 1920 with a frame top of 75 gives a screen height of 1845.
            this.fragment.topOffset = rect.top;
            this.fragment.dragImageView.setScreen_H(this.fragment.screenHeight - this.fragment.topOffset);
            this.fragment.dragImageView.setScreen_W(this.fragment.screenWidth);
        }
    }
}
