package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticLog {
    // Obfuscated string constants, decoded once at class load.
    private static final String[] STRINGS = {
            decode("}q"),
            decode("44\u0001E\u0014(?R_\u0019g"),
            decode("$0\u001cX\u00123q\u001dF\u0018)q\u0016_\u001c ?\u001dE\t.2RZ\u0012 "),
            decode("g7\u001dD]!8\u001eS]"),
            decode("\u0012\u00054\u001bE"),
            decode("\u001aq"),
            decode("M"),
            decode("$0\u001cX\u00123q\u0005D\u001434RS\u00133#\u000b\u0016"),
            decode("#8\u0013Q\u0013(\"\u0006_\u001eg7\u001bZ\u00184q\u0016_\u000f}q"),
            decode("(!\u0017X\u0018#q\u0016_\u001c ?\u001dE\t.2RA\u000f.%\u0017D]"),
            decode("45\u0019i\u0019.0\u0015X\u00124%\u001bUS+>\u0015"),
            decode("#8\u0013Q\u0013(\"\u0006_\u001eg=\u001dQ]$=\u001dE\u0018#"),
            decode("4%\u0013U\u0016"),
            decode("*4\u0001E\u001c 4"),
            decode("4%\u0013U\u0016"),
            decode("\"?\u0006D\u0014\"\""),
            decode("+0\u0010S\u0011"),
            decode("4%\u0013U\u0016"),
            decode("70\u0001E\n(#\u0016"),
            decode(")$\u001eZ"),
            decode("44\u0011D\u00183"),
            decode(")$\u001eZ"),
            decode("70\u0001E\n(#\u0016")
    };

    private static final String tag = DiagnosticLog.class.getSimpleName();

    private static RuleContext settings = null;
    private static Context context = null;
    private static boolean enabled = false;
    private static OutputStreamWriter writer = null;
    private static int lineCount = 0;
    private static int sessionId = 0;

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 54;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static void init(RuleContext settings, Context context) {
        if (GlobalFlags.diagnosticLogEnabled) {
            DiagnosticLog.settings = settings;
            DiagnosticLog.context = context;
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void close() {
        logMessage(STRINGS[11]);
        enabled = false;

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // just no-op
            } finally {
                writer = null;
            }
        }
    }

    public static void logValue(String data, Object value) {
        if (!GlobalFlags.diagnosticLogEnabled) return;

        if (!enabled) return;

        String str;

        if (value != null) {
            str = value.toString();
        } else {
            str = STRINGS[21];
        }

        if (str.contains(STRINGS[22]) || str.contains(STRINGS[20])) {
            // No-op.
        } else {
            try {
                writeEntry(
                        "VAL ",
                        new JSONObject()
                                .put(data, str));
            } catch (JSONException e) {
                writeEntry("ERR ", new JSONObject());
            }
        }
    }

    public static void logObject(String data, Object value) {
        if (!GlobalFlags.diagnosticLogEnabled) return;
        if (!enabled) return;

        String str;

        if (value != null) {
            str = value.toString();
        } else {
            str = STRINGS[19];
        }

        if (!str.contains(STRINGS[18])) {
            try {
                writeEntry(
                        "OBJ ",
                        new JSONObject()
                                .put(data, str)
                                .put(STRINGS[17],
                                        Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException e) {
                writeEntry("ERR ", new JSONObject());
            }
        }
    }

    public static void logMessage(String message) {
        if (!GlobalFlags.diagnosticLogEnabled) return;
        if (!enabled) return;

        try {
            writeEntry(
                    "MSG ",
                    new JSONObject()
                            .put(STRINGS[13], message)
                            .put(STRINGS[12],
                                    Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch (JSONException e) {
            writeEntry("ERR ", new JSONObject());
        }
    }

    public static void logRequests(String label, List<ActiveTest> tests) {
        int flag = Logger.flowFlag;
        if (!GlobalFlags.diagnosticLogEnabled) return;
        if (!enabled) return;

        try {
            JSONArray entries = new JSONArray();

            for (ActiveTest test : tests) {
                entries.put(test.toJson());
                if (flag != 0) {
                    break;
                }
            }

            writeEntry(
                    "REQ ",
                    new JSONObject()
                            .put(STRINGS[16], label)
                            .put(STRINGS[14],
                                    Arrays.toString(Thread.currentThread().getStackTrace()))
                            .put(STRINGS[15], entries));
        } catch (JSONException e) {
            writeEntry("ERR ", new JSONObject());
        }
    }

    public static synchronized void writeEntry(String prefix, JSONObject entry) {
        if (!GlobalFlags.diagnosticLogEnabled) return;
        if (!enabled) return;
        if (context == null) return;

        if (writer == null) {
            try {
                Logger.verbose(tag, STRINGS[8] + context.getFilesDir().getAbsolutePath());
                File dataFile = new File(context.getFilesDir().getAbsolutePath(), STRINGS[10]);
                writer = new OutputStreamWriter(
                        new FileOutputStream(dataFile, true),
                        STRINGS[4]);
                System.out.println(
                        STRINGS[9] + writer + STRINGS[3] + dataFile);
                sessionId = settings.getSdkManager().getState();
                logMessage(STRINGS[1] + sessionId);
            } catch (Exception e) {
                Logger.error(tag, STRINGS[2], e);
            }
        }

        if (writer != null) {
            try {
                String[] items = entry.toString(4).split(STRINGS[6]);
                for (int i = 0; i < items.length; i++) {
                    String line = "[" + prefix + sessionId + ":" + lineCount + STRINGS[5] + items[i];
                    lineCount += 1;
                    if (writer != null) {
                        try {
                            writer.write(line + "\n");
                        } catch(Exception e) {}
                    }
                }
                if (writer != null) {
                    try {
                        writer.flush();
                    } catch(Exception e) {}
                }
            } catch (JSONException e) {
                Logger.error(tag, STRINGS[7] + prefix + STRINGS[0] + entry, e);
            }
        }
    }
}
