/*
 * Takes a serializable snapshot of a database's JDBC metadata as CachedMeta records. The Builder
 * holds one DatabaseCachedMeta. Either buildFromJDBC fills it from a live connection, or the
 * setters put in ready-made values and build() returns it. Each metadata row arrives as a
 * column-name map and becomes a record by reflection, matching constructor parameters to map keys.
 * Every build call returns the same held instance, so later setter calls change objects already
 * returned.
 */
package com.elrotec.meta;

import com.elrotec.base.utils.SQLUtil;
import com.elrotec.common.utils.StringUtils;

import io.jsonwebtoken.lang.Assert;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的缓存化的 meta 实现
 */
public class DatabaseCachedMeta implements Serializable {
    CachedMeta.DBMeta dbMeta;
    /**
     * Lists start empty and mutable. buildFromJDBC appends to them, while the setters replace them
     * with the caller's own list.
     */
    List<CachedMeta.TableMeta> tableMeta = new ArrayList<>();
    List<CachedMeta.ColMeta> colMeta = new ArrayList<>();
    List<CachedMeta.ProcedureMeta> procedureMeta = new ArrayList<>();
    List<CachedMeta.ProcedureColumns> procedureCol = new ArrayList<>();

    public static Builder getBuilder() {
        return new Builder();
    }

    private DatabaseCachedMeta() {
    }

    public static class Builder {
        private static final Logger log = LoggerFactory.getLogger(Builder.class);
        private final DatabaseCachedMeta _meta = new DatabaseCachedMeta();
        /**
         * The records declare no extra constructors, so index 0 is their canonical constructor,
         * with parameters in component order.
         */
        private static final Constructor<CachedMeta.ProcedureMeta> procConstructor
                = (Constructor<CachedMeta.ProcedureMeta>) CachedMeta.ProcedureMeta.class.getConstructors()[0];
        private static final Constructor<CachedMeta.ProcedureColumns> procColConstructor
                = (Constructor<CachedMeta.ProcedureColumns>) CachedMeta.ProcedureColumns.class.getConstructors()[0];
        private static final Constructor<CachedMeta.TableMeta> tableConstructor
                = (Constructor<CachedMeta.TableMeta>) CachedMeta.TableMeta.class.getConstructors()[0];
        private static final Constructor<CachedMeta.ColMeta> colConstructor
                = (Constructor<CachedMeta.ColMeta>) CachedMeta.ColMeta.class.getConstructors()[0];
        private static final Constructor<CachedMeta.DBMeta> dbConstructor
                = (Constructor<CachedMeta.DBMeta>) CachedMeta.DBMeta.class.getConstructors()[0];
        private static final Constructor<CachedMeta.SchemaInfo> schemaConstructor
                = (Constructor<CachedMeta.SchemaInfo>) CachedMeta.SchemaInfo.class.getConstructors()[0];

        /**
         * Fills each argument by name: first the parameter name itself, then its upper-case
         * underscore form, which matches JDBC metadata keys. For example, tableSchem becomes
         * TABLE_SCHEM. A key missing under both names leaves that argument null.
         */
        private static <T> T tryConstructFromMap(Constructor<T> constructor, Map<String, Object> map) {
            Parameter[] parameters = constructor.getParameters();
            Object[] inParams = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                inParams[i] = map.get(parameters[i].getName());
                if (inParams[i] == null) {
                    inParams[i] = map.get(StringUtils.toUnderScoreCase(parameters[i].getName()).toUpperCase());
                }
                // drivers may give JDBC's int columns as BigDecimal or BigInteger
                if (parameters[i].getType() == Integer.class && inParams[i] instanceof Number n) {
                    inParams[i] = n.intValue();
                }
            }
            try {
                return constructor.newInstance(inParams);
            } catch (Exception e) {
                log.warn("结果集转record失败", e);
                return null;
            }
        }

        @SneakyThrows
        public DatabaseCachedMeta buildFromJDBC(Connection connection) {
            // The passed connection is closed when this method returns or fails, so callers must
            // not reuse it.
            try (
                    Connection conn = connection
            ) {
                Assert.isTrue(!connection.isClosed(), "连接已关闭");

                // Every query below passes null for all filter arguments and appends to the
                // current lists. Building after a setter therefore appends to the caller's list.
                DatabaseMetaData metaData = connection.getMetaData();

                // procedure meta 资料
                SQLUtil.getAllData(metaData.getProcedures(null, null, null))
                        .stream().map(m -> tryConstructFromMap(procConstructor, m))
                        .filter(Objects::nonNull)
                        .forEach(_meta.procedureMeta::add);

                // 获取过程列信息
                SQLUtil.getAllData(metaData.getProcedureColumns(null, null, null, null))
                        .stream().map(m -> tryConstructFromMap(procColConstructor, m))
                        .filter(Objects::nonNull)
                        .forEach(_meta.procedureCol::add);

                // table meta 资料
                SQLUtil.getAllData(metaData.getTables(null, null, null, null))
                        .stream().map(m -> tryConstructFromMap(tableConstructor, m))
                        .filter(Objects::nonNull)
                        .forEach(_meta.tableMeta::add);

                // col meta 资料
                SQLUtil.getAllData(metaData.getColumns(null, null, null, null))
                        .stream().map(m -> tryConstructFromMap(colConstructor, m))
                        .filter(Objects::nonNull)
                        .forEach(_meta.colMeta::add);

                // db meta 资料
                _meta.dbMeta = new CachedMeta.DBMeta(
                        SQLUtil.getAllDataMap(metaData.getCatalogs()).get("TABLE_CAT")
                                .stream().map(Object::toString).toList(),
                        SQLUtil.getAllData(metaData.getSchemas())
                                .stream()
                                .map(m -> tryConstructFromMap(schemaConstructor, m))
                                .toList(),
                        metaData.getDatabaseProductName(),
                        metaData.getDatabaseProductVersion(),
                        metaData.getDatabaseMajorVersion(),
                        metaData.getDatabaseMinorVersion()
                );

                // Schema rows are not filtered, so a row that failed to convert stays as a null
                // entry in the schemas list. Catalogs come from the TABLE_CAT column, turned into
                // strings.
                return _meta;
            }
        }

        public Builder dbMeta(CachedMeta.DBMeta dbMeta) {
            _meta.dbMeta = dbMeta;
            return this;
        }

        public Builder tableMeta(List<CachedMeta.TableMeta> tableMetas) {
            _meta.tableMeta = tableMetas;
            return this;
        }

        public Builder colMeta(List<CachedMeta.ColMeta> colMetas) {
            _meta.colMeta = colMetas;
            return this;
        }

        public Builder procedureMeta(List<CachedMeta.ProcedureMeta> procedureMetas) {
            _meta.procedureMeta = procedureMetas;
            return this;
        }

        public Builder procedureColumn(List<CachedMeta.ProcedureColumns> procedureColumns) {
            _meta.procedureCol = procedureColumns;
            return this;
        }

        /**
         * Returns the held instance as is; lists never set stay empty and dbMeta stays null.
         */
        public DatabaseCachedMeta build() {return _meta;}

        /**
         * Delegates to buildFromJDBC, so it also closes the connection.
         */
        public DatabaseCachedMeta build(Connection connection) {
            return buildFromJDBC(connection);
        }
    }
}
