/*
 * Flushes a performance tracer's writer while holding the writer's monitor, so the flush cannot
 * interleave with other code locked on that writer. The scheduled-flush flag is cleared only after
 * a flush succeeds, so a failed flush leaves it set. Any exception is logged as a warning under
 * the tracer's log tag and is not rethrown. A null writer makes the task do nothing.
 */
package com.apptimize;

class EventFlushTask extends BaseTask {
    final PerformanceTracer tracer;

    /**
     * Warning message for a failed flush, built once by the static initializer.
     */
    private static final String ENCODED_FLUSH_TAG;

    // decodes the obfuscated string constant
    static {
        char[] chars = "{<%K5y}8Hp{19T8=)>F3x}*N<x".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                char c = chars[index];
                int key;
                // Each character is XORed with one of five keys, chosen by its position modulo 5,
                // so the key pattern repeats every five characters.
                switch (index % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[index] = (char) (c ^ key);
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                ENCODED_FLUSH_TAG = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }

    EventFlushTask(PerformanceTracer tracer) {
        this.tracer = tracer;
    }

    @Override public void run() {
        if (tracer.writer != null) {
            synchronized (tracer.writer) {
                try {
                    tracer.writer.flush();
                    tracer.flushScheduled = false;
                } catch (Exception e) {
                    Logger.warn(PerformanceTracer.logTag, ENCODED_FLUSH_TAG, e);
                }
            }
        }
    }
}
