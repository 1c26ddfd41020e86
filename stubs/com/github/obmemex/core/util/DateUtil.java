package com.github.obmemex.core.util;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Date helpers in the "yyyy-MM-dd HH:mm:ss" form and the system time zone.
 */
public class DateUtil {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static String dateFormat(Timestamp time) {
        return FORMATTER.format(time.toLocalDateTime());
    }

    /**
     * A duration for logs, e.g. 3723004 gives "1h 2m 3s 4ms".
     */
    public static String getTimeDes(long millis) {
        StringBuilder sb = new StringBuilder();
        long[] units = {3600000, 60000, 1000};
        String[] names = {"h ", "m ", "s "};
        for (int i = 0; i < units.length; i++) {
            if (millis >= units[i]) {
                sb.append(millis / units[i]).append(names[i]);
                millis %= units[i];
            }
        }
        return sb.append(millis).append("ms").toString();
    }

    public static LocalDateTime getLocalDateTime(String time) {
        return LocalDateTime.parse(time, FORMATTER);
    }

    public static long toMilli(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
