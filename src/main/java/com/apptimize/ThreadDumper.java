package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ThreadDumper implements PauseResumeListener {
    static Config config;
    private static final String[] strings;
    static final String TAG;
    private static Comparator<Thread> threadOrder;
    private PollingThread watchdog = null;

    static {
        String[] encoded = {"\u0015dy\u007ff\u000f~\u007f-e\u0007d{ev\tw", "\u0015ts e\u0007d{ev\tw", "l\u0019yy2", "\u0005b}lf\u0003t", "\u0015dw}b\u000f~\u007f-e\u0007d{ev\tw"};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
        TAG = ThreadDumper.class.getSimpleName();
        threadOrder = new ThreadComparator();
    }

    // Strings are stored masked with a repeating five-character XOR key
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ThreadDumper(Config config, LifecycleRegistry registry) {
        Logger.verbose(TAG, strings[3]);
        ThreadDumper.config = config;
        if (registry == null) {
            // No registry just watch continuously
            startWatchdog();
            if (!Apptimize.flowFlag)
                return;
        }
        registry.addListener(this);
        if (!registry.isInBackground())
            startWatchdog();
    }

    // Stop the watchdog while paused
    @Override
    public void onPause() {
        stopWatchdog();
    }

    @Override
    public void onResume(Activity a) {
        startWatchdog();
    }

    private void startWatchdog() {
        if (watchdog == null) {
            Logger.verbose(TAG, strings[0]);
            watchdog = new PollingThread(this, 5000);
            watchdog.setName(strings[1]);
            watchdog.start();
        }
    }

    private void stopWatchdog() {
        if (watchdog != null) {
            Logger.verbose(TAG, strings[4]);
            watchdog.interrupt();
            watchdog = null;
        }
    }

    /**
     * Collect stack traces, separating the threads with the given ids from
     * all other threads
     */
    static StackTraceReport captureStackTrace(Set<Long> excludeThreadIds) {
        boolean y = Apptimize.flowFlag;
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();

        Thread mainThread = Looper.getMainLooper() != null ? Looper
                .getMainLooper().getThread() : null;
        if (mainThread != null && !stackTraces.containsKey(mainThread)) {
            // Make sure the main thread is included
            stackTraces.put(mainThread, mainThread.getStackTrace());
        }
        TreeMap<Thread, StackTraceElement[]> killerThreads = new TreeMap<Thread, StackTraceElement[]>(
                threadOrder);
        TreeMap<Thread, StackTraceElement[]> otherThreads = new TreeMap<Thread, StackTraceElement[]>(
                threadOrder);
        for (Map.Entry<Thread, StackTraceElement[]> stackTrace : stackTraces.entrySet()) {
            // Entries without a stack trace are ignored
            if (stackTrace.getValue() != null && stackTrace.getValue().length > 0) {
                if (excludeThreadIds.contains(stackTrace.getKey().getId())) {
                    killerThreads.put(stackTrace.getKey(), stackTrace.getValue());
                    if (y)
                        otherThreads.put(stackTrace.getKey(), stackTrace.getValue());
                } else {
                    otherThreads.put(stackTrace.getKey(), stackTrace.getValue());
                }
            }
            if (y)
                break;
        }
        String killerThreadSummary = formatThreads(killerThreads, mainThread);
        String otherThreadsSummary = formatThreads(otherThreads, mainThread);

        return new StackTraceReport(killerThreadSummary, otherThreadsSummary);
    }

    private static String formatThreads(
            Map<Thread, StackTraceElement[]> threads, Thread mainThread) {
        boolean y = Apptimize.flowFlag;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            // Entries without a stack trace are ignored
            if (entry.getValue() != null && entry.getValue().length > 0) {
                if (entry.getKey() == mainThread)
                    builder.append("* ");

                builder.append(describeThread(entry.getKey()));
                builder.append("\n\tat ");
                builder.append(formatStack(entry.getValue()));
                builder.append("\n\n");
            }
            if (y)
                break;
        }

        return builder.toString();
    }

    private static String describeThread(Thread thread) {
        return thread.getName() + " " + thread.getState();
    }

    private static String formatStack(StackTraceElement[] stack) {
        boolean y = Apptimize.flowFlag;
        if (stack == null || stack.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (StackTraceElement s : stack) {
            if (builder.length() > 0)
                builder.append(strings[2]);

            builder.append(s.toString());
            if (y)
                break;
        }
        return builder.toString();
    }
}
