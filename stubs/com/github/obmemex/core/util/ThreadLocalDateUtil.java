package com.github.obmemex.core.util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * SimpleDateFormat is not thread-safe, so each thread keeps its own per pattern.
 */
public class ThreadLocalDateUtil {

    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS = ThreadLocal.withInitial(HashMap::new);

    /**
     * A null date gives null.
     */
    public static String formatDate(Object date, String pattern) {
        if (date == null) {
            return null;
        }
        return FORMATS.get().computeIfAbsent(pattern, SimpleDateFormat::new).format(date);
    }
}
