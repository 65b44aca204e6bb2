package com.apptimize;

// A change of a view that a test's variant makes; its event is the test's name
public class ViewEffect {
    private final String testName;
    private final ViewProperty<?, ?, ?> property;
    private final Object value;

    ViewEffect(String testName, ViewProperty<?, ?, ?> property, Object value) {
        this.testName = testName;
        this.property = property;
        this.value = value;
    }

    public String getEvent() {
        return testName;
    }

    ViewProperty<?, ?, ?> getProperty() {
        return property;
    }

    Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return testName + ": " + property.getName() + " = " + value;
    }
}
