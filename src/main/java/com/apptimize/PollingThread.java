package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

class PollingThread extends Thread {

    private static final String[] logMessages = new String[]{
            decode("p\u007f\u0019\u001bHll\u0016\u001f\r\">"),
            decode("u\u007f\u001e\u00127lv\u0005\u0019\t|A\u001f\u001d\u0006\u007f"),
            decode("kk\u001a\u0011\tjgM\\"),
            decode("o\u007f\u0003\u001f\u0000|q\u0010\\\r`w\u0003\u0015\u0006\u007f"),
            decode("4>\u0000\u001d\u001b8"),
            decode("{q\u001aR\thn\u0003\u0015\u0005qd\u0012R"),
            decode("kz\u001c#\u001cpl\u0012\u001d\fGv\u0016\u0012\u000f"),
            decode("u\u007f\u001e\u0012Hlv\u0005\u0019\t|>\u0001\u0019\u001akw\u0018\u0012Hvq\u0000\\"),
            decode("u\u007f\u001e\u00127lv\u0005\u0019\t|A\u001f\u001d\u0006\u007fA\u001e\u00127kz\u001c"),
            decode("kz\u001c\\\u001cpl\u0012\u001d\f8l\u0012\n\u0001kw\u0018\u0012Hvq\u0000\\"),
            decode("4>\u0000\u001d\u001b8"),
            decode("|{\u0003\u001d\u0001tmM\\"),
            decode("p\u007f\u0019\u001bH|{\u0003\u0019\u000bl{\u0013FH"),
            decode("hq\u0004\b\u0001vyW\f\u0001vy\u0004"),
            decode("o\u007f\u0003\u001f\u0000|q\u0010\\\u001bl\u007f\u0005\b\r|")
    };

    private final int intervalMs;
    final ThreadDumper dumper;
    private final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    volatile int lastVersion = 0;
    volatile int lastRevision = 0;
    // Posted to the main looper each cycle.
    private final ApptimizeTask periodicTask = new MainLooperPing(this);
    // Handed to the task runner each cycle.
    private final ApptimizeTask pollTask = new TaskQueuePing(this);

    PollingThread(ThreadDumper dumper, int intervalMs) {
        this.dumper = dumper;
        this.intervalMs = intervalMs;
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void run() {
        final boolean debugFlag = Apptimize.debugFlag;

        if (mainHandler == null) {
            return;
        }

        Logger.verbose(ThreadDumper.TAG, logMessages[14]);

        while (!isInterrupted()) {
            // Save current values as seen by this thread.
            final int savedVersion = lastVersion;
            final int savedRevision = lastRevision;

            Logger.verbose(ThreadDumper.TAG, logMessages[13]);
            mainHandler.post(periodicTask);

            TaskRunner.execute(pollTask);

            // Start monitoring for a certain amount of time, waking up every countInc msec.
            int timeLeft = intervalMs;
            // Use the tracer's sequence interval while a tracer is active.
            final int countInc = (null != PerformanceTracer.instance && 0 < PerformanceTracer.sequence)
                    ? PerformanceTracer.sequence : intervalMs;

            Interruptions:
            while (timeLeft > 0 && !isInterrupted()) {
                try {
                    Thread.sleep(countInc);
                } catch (InterruptedException ignored) {
                    interrupt();
                    if (!debugFlag) {
                        break Interruptions;
                    }
                }

                if (null != PerformanceTracer.instance && 0 < PerformanceTracer.sequence) {
                    final StackTraceReport info = ThreadDumper.captureStackTrace(new SequenceTraceRequest(this));
                    PerformanceTracer.log(info.summary + info.details);
                }

                timeLeft -= countInc;
                if (debugFlag) {
                    break;
                }
            }

            if (isInterrupted() || (Debug.isDebuggerConnected() && !debugFlag)) {
                break;
            }

            Logger.verbose(ThreadDumper.TAG, logMessages[7] + lastVersion + logMessages[10] + savedVersion);
            Logger.verbose(ThreadDumper.TAG, logMessages[9] + lastRevision + logMessages[4] + savedRevision);
            // Both counters moved on, so nothing is stuck in this cycle.
            if ((lastVersion != savedVersion) && (lastRevision != savedRevision)) {
                if (debugFlag) {
                    break;
                }
                continue;
            }

            final StackTraceReport stack = ThreadDumper.captureStackTrace(new HangTraceRequest(this));

            final String name = (lastRevision == savedRevision && !debugFlag) ? logMessages[6] :
                    (stack.summary.contains(logMessages[5]) ? logMessages[8] : logMessages[1]);

            final String latestTrace = stack.summary + stack.details;

            ThreadDumper.config.getTracker().track(TrackingKeys.MAIN_THREAD_HANG, new HangReport(this, name, latestTrace));

            Logger.verbose(ThreadDumper.TAG, logMessages[12] + name);

            Logger.verbose(ThreadDumper.TAG, logMessages[0] + latestTrace);
            Logger.verbose(ThreadDumper.TAG, logMessages[2] + stack.summary);
            Logger.verbose(ThreadDumper.TAG, logMessages[11] + stack.details);

            // Stop monitoring once a hang has been reported.
            break;
        }

        Logger.verbose(ThreadDumper.TAG, logMessages[3]);
    }
}
