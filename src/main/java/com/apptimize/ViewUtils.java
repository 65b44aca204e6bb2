package com.apptimize;

import android.view.ViewGroup;

class ViewUtils {
    // Adapter-backed groups whose children are placed by adapter position
    static boolean isSupported(ViewGroup group) {
        return ViewClasses.absListViewClass.isInstance(group) || ViewClasses.adapterViewAnimatorClass.isInstance(group);
    }
}
