package com.ralrebex.szxb.util;

import android.content.Context;

/**
 * The usage log sent as the "signflag" parameter. Each setLogData appends one record: the action
 * code and its eight fields, split by FIELD_SEP; records are split by RECORD_SEP. The log is kept
 * in the preferences, so it outlives the process until a request takes it.
 */
public class LogRecord {

    private static final String KEY_LOG = "key_log_record";
    private static final String FIELD_SEP = "|";
    private static final String RECORD_SEP = ";";

    private static LogRecord instance;

    private final Context context;
    private String content;

    private LogRecord(Context context) {
        this.context = context;
        this.content = PreferenceUtil.getInstance(context).getString(KEY_LOG, "");
    }

    /** One instance for the running application. */
    public static synchronized LogRecord getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LogRecord(app);
        }
        return instance;
    }

    public synchronized void setLogData(Context context, String action, String f2, String f3, String f4,
            String f5, String f6, String f7, String f8, String f9) {
        StringBuilder sb = new StringBuilder(content);
        if (sb.length() > 0) {
            sb.append(RECORD_SEP);
        }
        sb.append(action);
        for (String f : new String[] {f2, f3, f4, f5, f6, f7, f8, f9}) {
            sb.append(FIELD_SEP).append(f == null ? "" : f);
        }
        setLogContent(context, sb.toString());
    }

    public synchronized String getLogString() {
        return content;
    }

    public synchronized void clearLog(Context context) {
        setLogContent(context, "");
    }

    /** Replaces the whole log, e.g. with a signflag that went to a server that does not keep it. */
    public synchronized void setLogContent(Context context, String log) {
        content = log == null ? "" : log;
        PreferenceUtil.getInstance(context).putString(KEY_LOG, content);
    }
}
