package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerformanceTracer {

    static final String logTag = PerformanceTracer.class.getSimpleName();
    static int maxDepth = 4;
    public static int sequence = 0;
    static int flushThreshold = 50;
    private Map<Method,String> methodNames; // Caching of results for describeMethod
    private Map<Method,Long> methodFlags; // Caching of results for isTraceable
    static public PerformanceTracer instance = null;
    private long startNanos;
    private Handler handler;
    OutputStreamWriter writer;
    boolean flushScheduled = false;
    private static boolean disabled = false;
    // Method names that are never traced
    private static String excludedPrefix = SdkStateController.tag;
    private static String excludedMethodA;
    private static String excludedMethodB;
    private static String excludedMethodC;
    private static final String[] strings;

    static {
        String[] values = new String[20];
        values[0] = decode("\rP\"/M\u000fPi\"C\u0014Ri2K\f[");
        values[1] = decode("\rP\"/M\u000fP");
        values[2] = decode("._%4G(L&7K\u001c[;oH\u0019H(");
        values[3] = decode(">_ -G\u001c\u001e=.\u0002\u000fL 5GXJ; A\u001d\u001e%(L\u001d");
        values[4] = decode("X");
        values[5] = decode("-P(#N\u001d\u001e=.\u0002\u0017N,/\u0002\fL(\"GXX -G");
        values[6] = decode("XX&3\u0002\u001eW%$\u0002");
        values[7] = decode("-j\u000fl\u001a");
        values[8] = decode(",L(\"GXX -G\u000b\u001e-(PB\u001e");
        values[9] = decode("\u000bZ\"\u001eV\n_*$\f\fF=");
        values[10] = decode("7N,/G\u001c\u001e=3C\u001b[i6P\u0011J,3\u0002");
        values[11] = decode("\nK'");
        values[12] = decode("\rP\"/M\u000fP");
        values[13] = decode("-p\u0002\u000fm/p");
        values[14] = decode("X\u0015");
        values[15] = decode(">_ -G\u001c\u001e=.\u0002\u000fL 5GXJ; A\u001d\u001e;$A\u0017L-");
        values[16] = decode("\rMi");
        values[17] = decode(",L(\"K\u0016Yi%K\u000b_+-G\u001c\u001e('V\u001dLi$P\nQ;{\u0002");
        values[18] = decode(">_ -G\u001c\u001e=.\u0002\u000fL 5GXJ; A\u001d\u001e,3P\u0017L");
        values[19] = decode("=l\u001b\u000epX");
        strings = values;
        excludedMethodA = decode("\fQ\u001a5P\u0011P.");
        excludedMethodB = decode("\u0010_:)a\u0017Z,");
        excludedMethodC = decode("\u001dO< N\u000b");
        callTag = decode(";\u007f\u0005\r");
        enterTag = decode("=p\u001d\u0004p");
        failureTag = decode(">\u007f\u0000\r");
        eventTag = decode("=h\f\u000fv");
        recordTag = decode("*{\n\u000ep<");
    }

    // Reverses the per-character XOR applied to the stored strings
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static PerformanceTracer getInstance(Context context) {
        if (instance == null) {
            instance = new PerformanceTracer(context);
        }
        return instance;
    }
    
    private PerformanceTracer(Context context) {
        threadStates = TraceConfig.enabled ? new ThreadStateMap(this) : null;
        methodNames = TraceConfig.enabled ? new HashMap<Method,String>() : null;
        methodFlags = TraceConfig.enabled ? new HashMap<Method,Long>() : null;
        writer = null;
        handler = new Handler(Looper.getMainLooper());
        startNanos = System.nanoTime();
        if (TraceConfig.enabled) {
            try {
                SdkLog.debug(logTag, strings[8] + context.getFilesDir().getAbsolutePath());
                File f = new File(context.getFilesDir().getAbsolutePath(), strings[9]);
                f.delete();
                writer = new OutputStreamWriter(new FileOutputStream(f, true), strings[7]);
                System.out.println(strings[10] + writer + strings[6] + f);
            } catch (Exception fnfe) {
                SdkLog.error(logTag, strings[5], fnfe);
            }
        }
    }


    public void traceMethod(Method method, int depth) {
        try {
            if (!TraceConfig.enabled || method == null || disabled)
                return;
            if (!isTraceable(method))
                return;
            beginSection(TraceKind.METHOD, describeMethod(method));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceEnter(Object target) {
        try {
            if (!TraceConfig.enabled || disabled)
                return;
            beginSection(TraceKind.ENTER, describeObject(target));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceFailure(Object target) {
        try {
            if (!TraceConfig.enabled || disabled)
                return;
            beginSection(TraceKind.FAILURE, describeObject(target));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceEvent(Object target) {
        try {
            if (!TraceConfig.enabled || disabled)
                return;
            beginSection(TraceKind.EVENT, describeObject(target));
        } catch (Exception e) {
            logError(e);
        }
    }

    public void traceRecord(ActivityCallback target) {
        try {
            if (!TraceConfig.enabled || disabled)
                return;
            beginSection(TraceKind.RECORD, describeObject(target));
        } catch (Exception e) {
            logError(e);
        }
    }

    // Writes a line to the log through the shared instance, if there is one.
    public static void log(String line) {
        if (instance != null)
            instance.writeLine(line);
    }

    private void writeLine(String line) {
        if (writer == null)
            return;
        ThreadTraceState state = getThreadState();
        synchronized(writer) {
            try {
                writer.write(state.threadName + ":" + state.threadId + ":" + state.depth + " " + (System.nanoTime() - startNanos) / 1000 + strings[4] + line + "\n");
                scheduleFlush();
            } catch (Exception e) {
                SdkLog.warn(logTag, strings[3], e);
            }
        }
    }

    private void beginSection(TraceKind kind, String label) {
        ThreadTraceState state = getThreadState();
        if (state.suspendCount > 0) {
            ++state.suspendCount;
            return;
        }
        recordEntry(state, kind, label, System.nanoTime());
    }

    public void endSection() {
        try {
            if (!TraceConfig.enabled || disabled)
                return;
            ThreadTraceState state = getThreadState();
            if (state.suspendCount > 0) {
                --state.suspendCount;
                return;
            }
            if (state.depth <= 0)
                return;
            --state.depth;
            if (state.depth >= maxDepth)
                return;
            long startTime = state.entries[state.depth].timestamp;
            long duration = System.nanoTime() - state.entries[state.depth].timestamp;
            writeRecord(state.threadName, state.threadId, state.entries[state.depth].kind, state.entries[state.depth].label, state.depth, startTime, duration);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void recordEntry(ThreadTraceState state, TraceKind kind, String label, long time) {
        // Don't go too deep
        if (state.depth >= maxDepth) {
            writeRecord(state.threadName, state.threadId, kind, label, state.depth, System.nanoTime(),-1);
        } else {
            if (state.entries[state.depth] == null)
                state.entries[state.depth] = new PendingEntry();
            state.entries[state.depth].kind = kind;
            state.entries[state.depth].label = label;
            state.entries[state.depth].timestamp = time;
        }
        ++state.depth; // Need to record the total number of unmatched entries we get, even once we run out of array
    }

    private ThreadStateMap threadStates;
    private ThreadTraceState getThreadState() {
        Long tid = Thread.currentThread().getId();
        synchronized(threadStates) {
            ThreadTraceState result = threadStates.get(tid);
            if (result == null) {
                result = new ThreadTraceState(this, tid, Thread.currentThread().getName());
                threadStates.put(tid, result);
            }
            return result;
        }
    }

    private String describeMethod(Method method) {
        synchronized(methodNames) {
            String result = methodNames.get(method);
            if (result == null) {
                result = method.toString();
                methodNames.put(method, result);
            }
            return result;
        }


    }

    private String describeObject(Object target) {
        String result = strings[12];
        try {
            if (target instanceof ApptimizeTask) {
                result = ((ApptimizeTask) target).describe();
            } else if (target instanceof ValueProvider) {
                result = ((ValueProvider) target).getName();
            } else if (target instanceof ActivityCallback) {
                result = ((ActivityCallback) target).describe();
            } else {
                result = target.getClass().getMethod(strings[11]).toString();
            }
        } catch (Exception e) {}
        return result;
    }

    private boolean isTraceable(Method method) {
        synchronized(methodFlags) {
            Long cachedResult = methodFlags.get(method);
            if (cachedResult == null) {
                String methodName = method.getName();
                cachedResult = (FileUtils.isEqual(excludedPrefix, methodName) ||
                        FileUtils.isEqual(excludedMethodA, methodName) ||
                        FileUtils.isEqual(excludedMethodB, methodName) ||
                        FileUtils.isEqual(excludedMethodC, methodName)) ? 0L : 1L;
                methodFlags.put(method, cachedResult);
            }
            return 1 == cachedResult;
        }
    }

    private void writeRecord(String threadName, long threadID, TraceKind traceType, String label,
                             int depth, long startTime, long duration) {
        if (writer == null)
            return;
        synchronized(writer) {
            try {
                String kind = traceType == TraceKind.METHOD ?
                        callTag : traceType == TraceKind.ENTER ?
                        enterTag : traceType == TraceKind.FAILURE ?
                        failureTag : traceType == TraceKind.EVENT ?
                        eventTag : traceType == TraceKind.RECORD ?
                        recordTag : strings[13];
                writer.write(threadName + ":" + threadID + ":" + depth + " " + (startTime - startNanos) / 1000 +
                        strings[14] + duration / 1000L + strings[16] + kind + " " + label +"\n");
                scheduleFlush();
            } catch (Exception e) {
                SdkLog.warn(logTag, strings[15], e);
            }
        }
    }

    private static String callTag;
    private static String enterTag;
    private static String failureTag;
    private static String eventTag;
    private static String recordTag;

    private void scheduleFlush() {
        if (!flushScheduled) {
            handler.postDelayed(new EventFlushTask(this), 5000);
            flushScheduled = true;
        }
    }

    private void logError(Exception e) {
        disabled = true;
        try {
            if (writer != null) {
                synchronized(writer) {
                    try {
                        writer.write(strings[19] + e.getMessage() + " " + SdkLog.stackTraceOf(e) + "\n");
                        writer.flush();
                    } catch (Exception fnfe) {
                        SdkLog.warn(logTag, strings[18], fnfe);
                    }
                }
            }
            SdkLog.warn(logTag, strings[17], e);
        } catch (Exception ee) {
            // Ignored
        }
    }

    private static final ConcurrentHashMap<Class<?>, String> classNames =
            TraceConfig.enabled ? new ConcurrentHashMap<Class<?>, String>() : null;

    // Describes the call site found on the current stack; results are cached per listener class.
    public static String getCallSite(Object listener) {
        if (classNames == null)
            return "";
        String name = classNames.get(listener.getClass());
        if (name == null) {
            try {
                name = strings[1];
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                for (int i = 0; i < trace.length; i++) {
                    if (trace[i].getFileName().equals(strings[2])) {
                        if (i+2 < trace.length) {
                            name = trace[i+2].getFileName() + ":" + trace[i + 2].getLineNumber();
                            String fileName = trace[i+2].getFileName();
                            for (int j = i+3; j < trace.length; j++) {
                                if (FileUtils.isEqual(fileName, trace[j].getFileName())) {
                                    String className = trace[j].getClassName();
                                    if (className != null && !isAnonymousClassName(className)) {
                                        int k = className.lastIndexOf(".");
                                        if (k != -1)
                                            className = className.substring(k + 1);
                                        name = className + "." + trace[j].getMethodName() + " " + name;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                classNames.put(listener.getClass(), name);
                return name;
            } catch (Exception e) {
                name = strings[0];
            }
        }
        return name;
    }

    private static boolean isAnonymousClassName(String className) {
        int i = 0;
        while (i < className.length()) {
            int pos = className.indexOf("$", i);
            if (pos < 0 || pos == className.length() - 1)
                return false;
            if (className.charAt(pos + 1) >= '0' && className.charAt(pos + 1) <= '9')
                return true;
            i = pos + 1;
        }
        return false;
    }

}
