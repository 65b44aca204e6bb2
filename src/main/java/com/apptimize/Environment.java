package com.apptimize;

/**
 * One process-wide static switch, useSdkStorage, false unless code changes it.
 */
public class Environment {
    public static boolean useSdkStorage = false;
}
