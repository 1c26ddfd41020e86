/*
 * Text helpers in which null and empty text both count as "null", plus joins with a start, end and
 * separator, builders for sets, lists and maps, and replacement of map keys in text.
 */
package com.github.obmemex.core.util;

import com.github.obmemex.core.util.callback.JoinCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Text helpers; "null" here means null or empty text.
 */
public class StringUtil {

    public static String append(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object object : objects) {
            sb.append(object);
        }
        return sb.toString();
    }

    public static String valueOf(Object object) {
        return object == null ? "" : String.valueOf(object);
    }

    public static String valueOf(Object object, String def) {
        return isNull(object) ? def : String.valueOf(object);
    }

    public static boolean isNull(Object object) {
        return object == null || String.valueOf(object).isEmpty();
    }

    public static boolean notNull(Object object) {
        return !isNull(object);
    }

    /**
     * n copies of item between start and end, e.g. ("(", ")", 3, "?", ",") gives "(?,?,?)".
     */
    public static String join(String start, String end, int n, String item, String sep) {
        StringBuilder sb = new StringBuilder(start);
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : sep).append(item);
        }
        return sb.append(end).toString();
    }

    public static <T> String join(String start, String end, String sep, Collection<T> collection, JoinCallBack<T> callBack) {
        StringBuilder sb = new StringBuilder(start);
        int i = 0;
        for (T item : collection) {
            sb.append(i++ == 0 ? "" : sep).append(callBack.call(item));
        }
        return sb.append(end).toString();
    }

    public static String joinCollection(String start, String end, String sep, Collection<?> collection) {
        return join(start, end, sep, (Collection<Object>) collection, String::valueOf);
    }

    /**
     * A null array gives an empty set.
     */
    public static Set<String> createSet(String[] array) {
        return array == null ? new HashSet<>() : new HashSet<>(Arrays.asList(array));
    }

    public static <T> List<T> createList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Keys and values alternate: createMap("a", 1, "b", 2).
     */
    public static <K, V> Map<K, V> createMap(Object... keyValuePairs) {
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            map.put((K) keyValuePairs[i], (V) keyValuePairs[i + 1]);
        }
        return map;
    }

    /**
     * Replaces each key of the map, such as "${ip}", by its value.
     */
    public static String parse$(String text, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            text = text.replace(String.valueOf(entry.getKey()), valueOf(entry.getValue()));
        }
        return text;
    }

    public static boolean mapNotNull(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static String mapValueString(Map<?, ?> map, Object key) {
        return valueOf(map.get(key));
    }
}
