package com.elrotec.extract.utils;

import java.util.Locale;

public class DBUtil {

    /**
     * The cache engine's type for a source column type: whole numbers BIGINT, decimals DECIMAL,
     * floating point DOUBLE, DATE, DATETIME, long text TEXT, anything else VARCHAR.
     */
    public static String changeDBType(String type) {
        String t = type == null ? "" : type.toUpperCase(Locale.ROOT).replace(" UNSIGNED", "").trim();
        return switch (t) {
            case "TINYINT", "SMALLINT", "MEDIUMINT", "INT", "INTEGER", "BIGINT", "INT4", "INT8", "SERIAL" -> "BIGINT";
            case "DECIMAL", "NUMERIC", "NUMBER" -> "DECIMAL";
            case "FLOAT", "DOUBLE", "REAL", "DOUBLE PRECISION" -> "DOUBLE";
            case "DATE" -> "DATE";
            case "DATETIME", "TIMESTAMP" -> "DATETIME";
            case "TEXT", "MEDIUMTEXT", "LONGTEXT", "CLOB" -> "TEXT";
            default -> "VARCHAR";
        };
    }
}
