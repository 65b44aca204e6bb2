package com.apptimize;

// A listener that the app registers with ApptimizeManager.onEvent
public interface ApptimizeListener {
}
