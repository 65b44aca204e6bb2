package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

// An image value: a drawable, or the address of one that a source loads
public class DrawableSpec {
    private final Drawable drawable;
    private final URI uri;
    private DrawableSource source;

    DrawableSpec(Drawable drawable, URI uri) {
        this.drawable = drawable;
        this.uri = uri;
    }

    public void bind(DrawableSource source) {
        this.source = source;
    }

    public Drawable applyOver(DrawableSpec base) {
        if (drawable != null) {
            return drawable;
        }
        if (uri != null && base.source != null) {
            return base.source.load(uri);
        }
        return base.drawable;
    }
}
