package com.apptimize;

// The group of servers a request goes to.
public enum ServiceCluster {
    DASHBOARD
}
