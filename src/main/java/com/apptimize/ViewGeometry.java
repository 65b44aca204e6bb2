package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

class ViewGeometry {
    // The position of the view's parent in its window, less the parent's scroll
    static Point getOffset(View view) {
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) {
            return new Point(0, 0);
        }
        View parentView = (View) parent;
        int[] location = new int[2];
        parentView.getLocationInWindow(location);
        return new Point(location[0] - parentView.getScrollX(), location[1] - parentView.getScrollY());
    }
}
