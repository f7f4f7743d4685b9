/*
 * Runs DDL, row counts, previews and metadata reads against the cache engine over plain JDBC,
 * using the address and credentials bound from the odin.engine settings. Each call opens its own
 * DriverManager connection and closes it before returning, so calls share nothing but the
 * settings. Names go through wrapKeyWord and string literals through wrapString before being
 * joined into SQL text. createTable marks the columns it generates with a remark, and
 * getTableColInfo leaves out every column carrying that remark, so both depend on GENERATED_MARK
 * staying the same.
 */
package com.elrotec.base.core.database;

import com.elrotec.base.core.database.entity.BaseColInfo;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.base.core.database.entity.GeneratedColTypes;
import com.elrotec.base.core.database.entity.ImplInfo;
import com.elrotec.base.core.database.entity.TableParam;
import com.elrotec.base.utils.SQLUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Setter;
import lombok.SneakyThrows;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Plain JDBC to the cache engine named by odin.engine.* (a MySQL-protocol engine; here MariaDB).
 */
@Component
@Setter
@ConfigurationProperties(prefix = "odin.engine")
public class BigDataEngineExecutor {
    /** Remark that marks the columns createTable generates itself */
    private static final String GENERATED_MARK = "odin:generated";

    private String url;
    private String username;
    private String password;
    /**
     * Connector name handed to DataX through getEngineMetaData when no setting overrides it.
     */
    private String connectorName = "mysql";
    private Map<String, Object> extra = new HashMap<>();

    public MetaDataInfo getEngineMetaData() {
        return new MetaDataInfo(connectorName, url, username, password, extra);
    }

    /**
     * Opens a fresh connection on every call, and callers close it with try-with-resources.
     */
    private Connection connect() throws SQLException {
        return DriverManager.getConnection(url, username, password);
    }

    /**
     * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
     */
    public String wrapKeyWord(String name) {
        return SQLUtil.prepRef(name, "`");
    }

    /**
     * Backslashes are doubled before the quoting, so it's becomes 'it''s' and a\b becomes 'a\\b'.
     */
    public String wrapString(String value) {
        return SQLUtil.prepStr(value.replace("\\", "\\\\"), "'");
    }

    /** Row count of the table; empty when the table can't be counted */
    public Optional<Long> getTableRowCount(String table) {
        try (Connection conn = connect(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(1) FROM " + wrapKeyWord(table))) {
            return rs.next() ? Optional.of(rs.getLong(1)) : Optional.empty();
        } catch (SQLException e) {
            // Any SQL failure, such as a missing table, gives an empty result rather than an
            // exception.
            return Optional.empty();
        }
    }

    /** The table's own columns in order, without the ones createTable generated */
    @SneakyThrows
    public List<ColInfo> getTableColInfo(String table) {
        List<ColInfo> cols = new ArrayList<>();
        try (Connection conn = connect()) {
            DatabaseMetaData md = conn.getMetaData();
            // Reads only the columns in the connection's current catalog.
            for (Map<String, Object> row : SQLUtil.getAllData(md.getColumns(conn.getCatalog(), null, table, null))) {
                // Skips the generated columns that createTable added, recognised by their remark.
                if (GENERATED_MARK.equals(row.get(SQLUtil.ColMeta.REMARKS))) continue;
                ColInfo col = new ColInfo();
                col.setCol((String) row.get(SQLUtil.ColMeta.COLUMN_NAME));
                col.setType((String) row.get(SQLUtil.ColMeta.TYPE_NAME));
                col.setRemark((String) row.get(SQLUtil.ColMeta.REMARKS));
                cols.add(col);
            }
        }
        return cols;
    }

    @SneakyThrows
    public void dropTable(String table) {
        executeUpdate("DROP TABLE IF EXISTS " + wrapKeyWord(table));
    }

    @SneakyThrows
    public void createTable(TableParam param) {
        List<String> defs = new ArrayList<>();
        for (ColInfo col : param.getCols()) {
            // A column is NOT NULL when it is flagged not nullable or is part of the primary key;
            // a null nullable flag counts as nullable.
            defs.add(wrapKeyWord(col.getCol()) + " " + typeOf(col) + (Boolean.FALSE.equals(col.getNullable()) || Boolean.TRUE.equals(col.getPk()) ? " NOT NULL" : " NULL"));
        }
        param.getGenerated().forEach((name, type) -> {
            if (type == GeneratedColTypes.TIMESTAMP) {
                // This remark is what lets getTableColInfo leave these columns out.
                defs.add(wrapKeyWord(name) + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP COMMENT " + wrapString(GENERATED_MARK));
            }
        });
        // Key columns keep their list order, so pk set on b and then on a gives PRIMARY KEY
        // (`b`,`a`); with no key column there is no key clause.
        String pk = param.getCols().stream().filter(c -> Boolean.TRUE.equals(c.getPk()))
                .map(c -> wrapKeyWord(c.getCol())).collect(Collectors.joining(","));
        if (!pk.isEmpty()) defs.add("PRIMARY KEY (" + pk + ")");
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(wrapKeyWord(param.getTableName()))
                .append(" (").append(String.join(", ", defs)).append(")");
        if (param.getProps() != null) {
            // Each table option is appended after the closing parenthesis as key=value, without
            // quoting.
            param.getProps().forEach((k, v) -> sql.append(' ').append(k).append('=').append(v));
        }
        executeUpdate(sql.toString());
    }

    private static String typeOf(BaseColInfo col) {
        // A null type becomes VARCHAR, and type names are upper-cased before matching.
        String type = col.getType() == null ? "VARCHAR" : col.getType().toUpperCase();
        int length = col.getLength() == null ? 0 : col.getLength();
        int digits = col.getDecimalDigits() == null ? 0 : Math.max(col.getDecimalDigits(), 0);
        // VARCHAR without a length gives VARCHAR(1000); DECIMAL with length 80 and 40 digits gives
        // DECIMAL(65,30); negative digits count as 0; DECIMAL without a length stays bare DECIMAL.
        return switch (type) {
            case "VARCHAR", "CHAR" -> type + "(" + (length > 0 ? length : 1000) + ")";
            case "DECIMAL" -> length > 0 ? "DECIMAL(" + Math.min(length, 65) + "," + Math.min(digits, 30) + ")" : "DECIMAL";
            default -> type;
        };
    }

    /** Runs one statement, each ? filled in order with its parameter as an engine name (wrapKeyWord); gives the update count */
    public int executeUpdate(String sql, Object... params) throws SQLException {
        // Example: "DROP TABLE ?" with a`b becomes DROP TABLE `a``b`. The search resumes after the
        // inserted name, so a ? inside that name is never replaced.
        StringBuilder filled = new StringBuilder(sql);
        int at = 0;
        for (Object param : params) {
            at = filled.indexOf("?", at);
            String name = wrapKeyWord(String.valueOf(param));
            filled.replace(at, at + 1, name);
            at += name.length();
        }
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            return st.executeUpdate(filled.toString());
        }
    }

    public int[] executeUpdateBatch(List<String> sqls) throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // All statements run in list order as one batch on one connection, and the result
            // holds one update count per statement.
            for (String sql : sqls) {
                st.addBatch(sql);
            }
            return st.executeBatch();
        }
    }

    /** The first limit rows of the table */
    public List<Map<String, Object>> getTablePreview(String table, int limit) throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            return SQLUtil.getAllData(st.executeQuery("SELECT * FROM " + wrapKeyWord(table) + " LIMIT " + limit));
        }
    }

    @SneakyThrows
    public ImplInfo getImplInfo() {
        try (Connection conn = connect()) {
            DatabaseMetaData md = conn.getMetaData();
            return new ImplInfo(md.getDatabaseProductName(), md.getDatabaseProductVersion());
        }
    }
}
