/*
 * Formats millisecond timestamps in the default time zone and locale, so weekday names follow the
 * device language. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.prilelor.terminal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getWeek(long time) {
        return format("EEEE", time);
    }

    public static String getComTimeHM(long time) {
        return format("HH:mm", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
