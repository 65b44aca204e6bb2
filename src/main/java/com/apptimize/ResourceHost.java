/*
 * Something that can supply Android Resources through getResources.
 */
package com.apptimize;

import android.content.res.Resources;

interface ResourceHost {
    Resources getResources();
}
