/*
 * A DrawableSource that never fetches anything: each load records the requested URI and returns
 * one shared 1x1 ALPHA_8 bitmap drawable. Callers get a copy of the recorded URIs through getUris
 * and reset them with clear, while store and getUri are unsupported. The instance lock guards the
 * URI list.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class PlaceholderDrawableProvider
        implements DrawableSource {
    private BitmapDrawable drawable;
    private Bitmap bitmap;
    private List<URI> uris;
    final ResourceHost owner;

    PlaceholderDrawableProvider(ResourceHost owner) {
        super();
        // owner must be set before the drawable is built, because getResources reads it.
        this.owner = owner;
        this.uris = new ArrayList<>();
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        drawable = new BitmapDrawable(getResources(), bitmap);
    }

    public synchronized void clear() {
        this.uris.clear();
    }

    public synchronized List<URI> getUris() {
        return new ArrayList<>(this.uris);
    }

    @Override
    public void store(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI getUri(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable load(URI uri) {
        // Duplicate URIs are kept, one entry per call.
        this.uris.add(uri);
        return this.drawable;
    }

    @Override
    public Resources getResources() {
        return this.owner.getResources();
    }
}
