/*
 * Walks a fastjson2 tree along a dotted path in which each segment is a key followed by optional
 * [n] indexes. getAt only reads, and gives null for any missing step. putAt creates objects and
 * arrays along the way and pads arrays with nulls up to the index. Both parse each segment through
 * matchSegment, so a malformed segment fails before anything is read or written.
 */
package com.elrotec.base.utils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes a JSON tree at a path such as job.content[0].reader.parameter.querySql[0].
 * Missing objects on the way are created; an index one past the end of an array appends.
 */
public class JSONUtil {
    /**
     * A segment is a name without dots or brackets followed by zero or more bracketed numbers:
     * rows[2] gives the name rows and the index [2].
     */
    private static final Pattern SEGMENT = Pattern.compile("([^.\\[\\]]+)((?:\\[\\d+])*)");
    private static final Pattern INDEX = Pattern.compile("\\[(\\d+)]");

    public static Object getAt(JSONObject root, String path) {
        Object node = root;
        for (String segment : path.split("\\.")) {
            Matcher m = matchSegment(segment);
            node = node instanceof JSONObject o ? o.get(m.group(1)) : null;
            Matcher idx = INDEX.matcher(m.group(2));
            while (idx.find()) {
                int i = Integer.parseInt(idx.group(1));
                node = node instanceof List<?> a && i < a.size() ? a.get(i) : null;
            }
            // A missing key, a non-object or an index past the end all give null, so a stored null
            // can't be told apart from an absent path.
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    public static void putAt(JSONObject root, String path, Object value) {
        String[] segments = path.split("\\.");
        Object node = root;
        for (int s = 0; s < segments.length; s++) {
            Matcher m = matchSegment(segments[s]);
            boolean last = s == segments.length - 1;
            // The cast fails when an existing value along the path is not an object.
            JSONObject obj = (JSONObject) node;
            Matcher idx = INDEX.matcher(m.group(2));
            if (!idx.find()) {
                if (last) {
                    obj.put(m.group(1), value);
                    return;
                }
                node = child(obj, m.group(1));
                continue;
            }
            JSONArray arr = obj.getJSONArray(m.group(1));
            if (arr == null) {
                arr = new JSONArray();
                obj.put(m.group(1), arr);
            }
            int i = Integer.parseInt(idx.group(1));
            // Pads with nulls: setting [3] on a one-element array adds three nulls and then fills
            // the fourth slot.
            while (arr.size() <= i) {
                arr.add(null);
            }
            if (last) {
                arr.set(i, value);
                return;
            }
            // A null slot along the way, including a new padding slot, becomes an empty object.
            if (arr.get(i) == null) {
                arr.set(i, new JSONObject());
            }
            node = arr.get(i);
        }
    }

    /** putAt, except that a null value leaves the tree as it is */
    public static void putNonNullAt(JSONObject root, String path, Object value) {
        if (value != null) {
            putAt(root, path, value);
        }
    }

    private static JSONObject child(JSONObject obj, String key) {
        JSONObject child = obj.getJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            obj.put(key, child);
        }
        return child;
    }

    private static Matcher matchSegment(String segment) {
        Matcher m = SEGMENT.matcher(segment);
        // Empty segments, as in a..b, and a bare [0] fail here.
        if (!m.matches()) {
            throw new IllegalArgumentException("bad JSON path segment: " + segment);
        }
        return m;
    }
}
