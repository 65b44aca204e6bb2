/*
 * Builds a path segment named by the view class's simple name, without its package.
 */
package com.apptimize;

import android.view.View;

class PathSegmentFactory {
    static PathSegment create(Class<? extends View> viewClass, String separator, Integer position) {
        return new PathSegment(viewClass.getSimpleName(), separator, position);
    }
}
