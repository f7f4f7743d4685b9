package com.elrotec.base.utils;

import com.elrotec.base.core.database.entity.ColInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Quoting of names and values, and result sets turned into plain lists and maps.
 */
public class SQLUtil {

    /** Statement separators and comments, removed from SQL a user hands in */
    public static final Pattern injectionRisk = Pattern.compile(";|--[^\\r\\n]*|/\\*.*?\\*/", Pattern.DOTALL);

    private static final Pattern SELECT = Pattern.compile("^\\s*\\(*\\s*(SELECT|WITH)\\b", Pattern.CASE_INSENSITIVE);

    /** Labels of DatabaseMetaData.getTables rows */
    public static class TableMeta {
        public static final String KEY_TABLE_NAME = "TABLE_NAME";
        public static final String KEY_TABLE_REMARKS = "REMARKS";
        public static final String KEY_TABLE_TYPE = "TABLE_TYPE";
    }

    /** Labels of DatabaseMetaData.getColumns rows */
    public static class ColMeta {
        public static final String TABLE_NAME = "TABLE_NAME";
        public static final String COLUMN_NAME = "COLUMN_NAME";
        public static final String TYPE_NAME = "TYPE_NAME";
        public static final String COLUMN_SIZE = "COLUMN_SIZE";
        public static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
        public static final String IS_NULLABLE = "IS_NULLABLE";
        public static final String REMARKS = "REMARKS";
    }

    /** str between two quote characters, the quote doubled inside */
    public static String prepStr(String str, String quote) {
        return quote + str.replace(quote, quote + quote) + quote;
    }

    public static String prepRef(String name, String refChar) {
        return prepStr(name, refChar);
    }

    public static String prepRef(String name) {
        return prepStr(name, "`");
    }

    public static boolean startsWithSelect(String sql) {
        return sql != null && SELECT.matcher(sql).find();
    }

    /** Every row, keyed by column label; the result set is closed */
    public static List<Map<String, Object>> getAllData(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (rs) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Each column label with the column's values in row order; the result set is closed */
    public static Map<String, List<Object>> getAllDataMap(ResultSet rs) throws SQLException {
        Map<String, List<Object>> cols = new LinkedHashMap<>();
        try (rs) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                cols.put(md.getColumnLabel(i), new ArrayList<>());
            }
            while (rs.next()) {
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    cols.get(md.getColumnLabel(i)).add(rs.getObject(i));
                }
            }
        }
        return cols;
    }

    /** The columns a result set carries; the result set is closed */
    public static List<ColInfo> getColumnInfoByResultSet(ResultSet rs) throws SQLException {
        List<ColInfo> cols = new ArrayList<>();
        try (rs) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                ColInfo col = new ColInfo();
                col.setCol(md.getColumnLabel(i));
                col.setType(md.getColumnTypeName(i));
                col.setLength(md.getPrecision(i));
                col.setDecimalDigits(md.getScale(i));
                col.setNullable(md.isNullable(i) != ResultSetMetaData.columnNoNulls);
                cols.add(col);
            }
        }
        return cols;
    }
}
