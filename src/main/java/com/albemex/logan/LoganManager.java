/*
 * Writes one info-level log line, tagged LoganManager, with the type placed before the message.
 */
package com.albemex.logan;

import android.util.Log;

public class LoganManager {
    /**
     * 写一条日志，带日志类型
     */
    public static void logan(String log, int type) {
        Log.i("LoganManager", "type:" + type + "___" + log);
    }
}
