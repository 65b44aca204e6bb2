package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Builds a DrawableSpec that wraps an existing drawable and has no URI.
 */
class DrawableSpecs {
    static DrawableSpec fromDrawable(Drawable drawable) {
        return new DrawableSpec(drawable, null);
    }
}
