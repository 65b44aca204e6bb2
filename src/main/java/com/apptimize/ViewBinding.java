package com.apptimize;

// An event that a view fires on a trigger
public class ViewBinding {
    private final String trigger;
    private final String event;

    ViewBinding(String trigger, String event) {
        this.trigger = trigger;
        this.event = event;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getEvent() {
        return event;
    }
}
