/*
 * Holds static Class references for AbsListView and AdapterViewAnimator, public and not final.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.AdapterViewAnimator;

class ViewClasses {
    public static Class<AbsListView> absListViewClass = AbsListView.class;
    public static Class<AdapterViewAnimator> adapterViewAnimatorClass = AdapterViewAnimator.class;
}
