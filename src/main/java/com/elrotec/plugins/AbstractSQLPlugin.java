/*
 * Gives SQL data sources a shared JDBC implementation of listing tables, describing columns,
 * counting rows, loading rows and naming the database. The constructor decrypts the stored
 * credentials and compiles the source's select and limit StringTemplate wrappers. Each public
 * operation then opens its own read-only connection through getConnection, runs metadata calls or
 * generated SQL, and closes the connection with try-with-resources. getConnection loads the
 * driver, builds the connection properties and applies the configured schema. Subclasses override
 * getConnection or the data methods when a source connects or reads differently.
 */
package com.elrotec.plugins;

import com.elrotec.base.common.constant.JDBCConstants;
import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.base.core.config.OdinBaseProperty;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.base.utils.CryptoUtil;
import com.elrotec.base.utils.SQLUtil;
import com.elrotec.common.utils.StringUtils;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.OptionalParams;
import com.elrotec.extract.domain.datasource.SupportedDataSource;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.service.DataSourceService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.stringtemplate.v4.ST;

/**
 * SQL类数据源插件 - 抽象基类
 */
public abstract class AbstractSQLPlugin implements DataSourcePlugin {
    private static final Logger log = LoggerFactory.getLogger(AbstractSQLPlugin.class);
    protected static final String AUTO_COL_PREFIX = "col";

    protected final DataSource dataSource;
    /**
     * Dialect settings looked up by source name; when none exist this is null and both templates
     * stay null.
     */
    protected final SupportedDataSource support;
    protected ST selectWrap = null;
    protected ST limitWrap = null;

    protected AbstractSQLPlugin(DataSource dataSource) {
        Assert.notNull(dataSource, "数据源不能为空");
        log.debug("init plugin sourceName={}, connector={}", dataSource.getSourceName(), dataSource.getConnector());
        this.dataSource = dataSource;
        // Overwrites the credentials on the passed-in DataSource with the output of
        // CryptoUtil.ensureDecrypted under the default AES key, so the caller's object and
        // prepareProp see these values afterwards.
        this.dataSource.setUsername(CryptoUtil.ensureDecrypted(this.dataSource.getUsername(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()));
        this.dataSource.setPassword(CryptoUtil.ensureDecrypted(this.dataSource.getPassword(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()));
        this.support = DataSourceService.getEntityForSource(dataSource.getSourceName());
        if (Objects.nonNull(this.support)) {
            selectWrap = new ST(support.getSelectWrap());
            limitWrap = new ST(support.getLimitWrap());
        }
    }

    protected String getSelectWrap(String sql) {
        // ST.add appends to an attribute that already holds a value, turning it into a list, so
        // the previous call's sql is removed first.
        selectWrap.remove("sql");
        selectWrap.add("sql", getSafeSql(sql));
        return selectWrap.render();
    }

    protected String getLimitWrap(String sql, long limit) {
        // Both attributes are cleared for the same reason as in getSelectWrap; showColsInfo passes
        // lim 0 so the rendered query fetches no rows.
        limitWrap.remove("sql");
        limitWrap.remove("lim");
        limitWrap.add("sql", getSafeSql(sql));
        limitWrap.add("lim", limit);
        return limitWrap.render();
    }

    /**
     * 对字符值进行安全转义
     *
     * @param str 原字符串
     * @return 安全的字符串
     */
    protected String escapeString(String str) {
        return SQLUtil.prepStr(str, this.support.getStrChar());
    }

    /**
     * 将关键字使用指定引用符号处理
     *
     * @param str 原字符串
     * @return 安全的字符串
     */
    protected String escapeKeyWord(String str) {
        return SQLUtil.prepStr(str, this.support.getRefChar());
    }

    protected String getSafeSql(String sql) {
        // Removes every match of SQLUtil.injectionRisk from the text instead of rejecting it, so a
        // string always comes back.
        return SQLUtil.injectionRisk.matcher(sql).replaceAll("");
    }

    protected void applyParam(Connection connection) throws SQLException {
        OptionalParams params = dataSource.getParam();
        if (params == null) return;
        // StringUtils.bvl falls back to the connection's current schema when none is configured,
        // leaving the schema as it was.
        connection.setSchema(StringUtils.bvl(params.getSchema(), connection.getSchema()));
    }

    @Override
    public Connection getConnection(boolean readOnly) {
        DataSourcePluginEnum e = DataSourcePluginEnum.getByConnector(dataSource.getConnector());
        assert e == DataSourcePluginEnum.JDBC;
        loadDriverClass();
        Properties prop = prepareProp(readOnly);
        try {
            Connection con = DriverManager.getConnection(dataSource.getUrl(), prop);
            try {
                // If applying the schema fails, the new connection is closed before rethrowing, so
                // no half-configured connection escapes; the outer catch wraps the error in
                // OdinServiceException.
                applyParam(con);
            } catch (SQLException failure) {
                con.close();
                throw failure;
            }
            return con;
        } catch (SQLException throwables) {
            log.error("数据源连接失败", throwables);
            throw new OdinServiceException("数据源连接失败,原因：" + throwables.getMessage());
        }
    }

    protected Properties prepareProp(boolean readOnly) {
        // CVEOverrides becomes the defaults table, consulted by getProperty only for keys not set
        // directly, so the three entries put here take precedence over same-named defaults.
        Properties prop = new Properties(JDBCConstants.CVEOverrides);
        prop.put("user", dataSource.getUsername());
        prop.put("password", dataSource.getPassword());
        prop.put("readonly", String.valueOf(readOnly));
        return prop;
    }

    protected void loadDriverClass() {
        String clazz;
        try {
            clazz = DataSourceService.getDriverForSource(dataSource.getSourceName());
            Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            log.error("驱动加载失败", e);
            throw new RuntimeException("获取`" + dataSource.getSourceName() + "`数据源所需驱动失败");
        }
    }

    @Override
    @SneakyThrows
    public List<TableInfo> showTablesInfo(String filter) {
        try (Connection connection = getConnection(true)) {
            // getTables is scoped by catalog and schema, so a connection reporting neither is
            // rejected before querying.
            if (connection.getCatalog() == null && connection.getSchema() == null)
                throw new IllegalArgumentException("未指定/无法获取数据库");
            DatabaseMetaData metaData = connection.getMetaData();
            // filter is a JDBC table-name pattern; null table types mean all types.
            ResultSet tables = metaData.getTables(
                    connection.getCatalog(),
                    connection.getSchema(),
                    filter,
                    dataSource.getParam() == null ? null : dataSource.getParam().getTableTypes()
            );
            List<Map<String, Object>> all = SQLUtil.getAllData(tables);
            return all.stream().map(this::toTableInfo).collect(Collectors.toList());
        }
    }

    protected TableInfo toTableInfo(Map<String, ?> map) {
        final TableInfo tableInfo = new TableInfo();
        tableInfo.setTableName(StringUtils.toStrKeepNull(map.get(SQLUtil.TableMeta.KEY_TABLE_NAME)));
        tableInfo.setTableComment(StringUtils.toStrKeepNull(map.get(SQLUtil.TableMeta.KEY_TABLE_REMARKS)));
        tableInfo.setObjType(StringUtils.toStrKeepNull(map.get(SQLUtil.TableMeta.KEY_TABLE_TYPE)));
        return tableInfo;
    }

    protected ColInfo toColInfo(Map<String, ?> map) {
        ColInfo colInfo = new ColInfo();
        colInfo.setCol(StringUtils.toStrKeepNull(map.get(SQLUtil.ColMeta.COLUMN_NAME)));
        Object nullValue = map.get(SQLUtil.ColMeta.IS_NULLABLE);
        // Nullable unless IS_NULLABLE equals NO ignoring case, so a missing or empty value gives
        // true.
        colInfo.setNullable(Objects.isNull(nullValue) || !nullValue.toString().equalsIgnoreCase("NO"));
        // -1 is used when no integer can be produced, likewise for decimal digits below.
        colInfo.setLength(StringUtils.toIntegerOrDefault(map.get(SQLUtil.ColMeta.COLUMN_SIZE), -1));
        colInfo.setRemark(StringUtils.toStrKeepNull(map.get(SQLUtil.ColMeta.REMARKS)));
        colInfo.setType(StringUtils.toStrKeepNull(map.get(SQLUtil.ColMeta.TYPE_NAME)));
        colInfo.setDecimalDigits(StringUtils.toIntegerOrDefault(map.get(SQLUtil.ColMeta.DECIMAL_DIGITS), -1));
        return colInfo;
    }

    @Override
    @SneakyThrows
    public List<ColInfo> showColsInfo(String filter, Boolean isQuery) {
        // A null isQuery lets the text decide: "select a from t" is treated as a query, "orders"
        // as a table name.
        final boolean query = StringUtils.nvl(isQuery, SQLUtil.startsWithSelect(filter));
        try (Connection connection = getConnection(true);
             Statement statement = connection.createStatement()) {
            DatabaseMetaData metaData = connection.getMetaData();
            if (query) {
                // The limit-0 wrapper runs the query without rows; columns come from the result
                // set's metadata.
                ResultSet columns = statement.executeQuery(getLimitWrap(filter, 0));
                return SQLUtil.getColumnInfoByResultSet(columns);
            } else {
                ResultSet columns = metaData.getColumns(connection.getCatalog(), connection.getSchema(), filter, null);
                List<Map<String, Object>> maps = SQLUtil.getAllData(columns);
                // Exactly one distinct TABLE_NAME is required: a pattern matching no table (count
                // 0) or several tables both throw.
                if (!(maps.stream().map(m -> m.get(SQLUtil.ColMeta.TABLE_NAME)).distinct().count() == 1)) {
                    throw new RuntimeException("表名异常");
                }
                return maps.stream().map(this::toColInfo).collect(Collectors.toList());
            }
        }
    }


    @Override
    @SneakyThrows
    public long tableCount(String filter, Boolean isQuery) {
        // Trimming first makes the SELECT check and the generated SQL ignore surrounding
        // whitespace.
        filter = filter.trim();
        final boolean query = StringUtils.nvl(isQuery, SQLUtil.startsWithSelect(filter));
        // Example: "select id from t" becomes SELECT COUNT(1) FROM (select id from t) x, the alias
        // being there because several dialects reject an unnamed derived table; a table name
        // becomes SELECT COUNT(1) FROM plus its escapeKeyWord form.
        filter = query ?
                "SELECT COUNT(1) FROM (" + getSafeSql(filter) + ") x" :
                "SELECT COUNT(1) FROM " + escapeKeyWord(filter);
        try (Connection connection = getConnection(true);
             Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(filter);
            resultSet.next();
            return resultSet.getLong(1);
        }
    }


    @Override
    @SneakyThrows
    public List<Map<String, Object>> loadData(String filter, Long limit, Boolean isQuery) {
        filter = filter.trim();
        boolean query = StringUtils.nvl(isQuery, SQLUtil.startsWithSelect(filter));
        // Queries pass through the select wrapper and tables become SELECT * over the escaped
        // name; both then get the limit wrapper, so getSafeSql runs twice on a query.
        filter = query ? getSelectWrap(filter) :
                "SELECT * FROM " + escapeKeyWord(filter);
        filter = getLimitWrap(filter, limit);
        try (Connection connection = getConnection(true);
             Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(filter);
            return SQLUtil.getAllData(resultSet);
        }
    }

    @Override
    @SneakyThrows
    public String getDbName() {
        try (Connection connection = getConnection(true)) {
            // Example: catalog sales and schema public give sales.public; no catalog and schema
            // dbo give .dbo.
            String name = StringUtils.bvl(connection.getCatalog(), "");
            return name + (connection.getSchema() == null ? "" : "." + connection.getSchema());
        }
    }
}
