package com.apptimize;

import android.content.Context;

class AttributeCache extends PersistentStore {
    AttributeCache(Context context, String name) {
        super(context, name);
    }
}
