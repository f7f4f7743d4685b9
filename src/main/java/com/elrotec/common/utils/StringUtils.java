package com.elrotec.common.utils;

/**
 * commons-lang3 StringUtils with the platform's few helpers.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /** value, or defaultValue when value is null */
    public static <T> T nvl(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** value, or defaultValue when value is blank */
    public static String bvl(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value;
    }

    /** toString of value, null kept as null */
    public static String toStrKeepNull(Object value) {
        return value == null ? null : value.toString();
    }

    /** value as an Integer, or defaultValue when it is null or no integer */
    public static Integer toIntegerOrDefault(Object value, Integer defaultValue) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        try {
            return Integer.valueOf(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** camelCase to under_score, e.g. tableSchem to table_schem */
    public static String toUnderScoreCase(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0 && !Character.isUpperCase(str.charAt(i - 1))) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
