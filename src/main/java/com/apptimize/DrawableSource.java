package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

// Loads and stores the images of image properties
public interface DrawableSource {
    Resources getResources();

    URI getUri(Drawable drawable);

    Drawable load(URI uri);

    void store(Drawable drawable);
}
