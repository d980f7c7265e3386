package com.velvotro.serviscellbilgilendirme.showcase.targets;

import android.graphics.Rect;
import android.view.View;

/**
 * Points a ShowcaseView at one view of the screen.
 */
public class ViewTarget {

    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    /**
     * The view's current rectangle in screen coordinates. It is read again on every call, so a
     * view that moves is followed.
     */
    public Rect getBounds() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
