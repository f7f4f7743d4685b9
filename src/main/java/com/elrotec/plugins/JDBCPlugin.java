/*
 * Serves generic JDBC sources: table, column, count and load operations come from
 * AbstractSQLPlugin, and acquireMeta builds a DatabaseCachedMeta from a read-only connection
 * closed once the build returns.
 */
package com.elrotec.plugins;

import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.meta.DatabaseCachedMeta;

import java.sql.Connection;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCPlugin extends AbstractSQLPlugin {

    private static final Logger log = LoggerFactory.getLogger(JDBCPlugin.class);

    public JDBCPlugin(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @SneakyThrows
    public DatabaseCachedMeta acquireMeta() {
        try (Connection connection = getConnection(true)) {
            return DatabaseCachedMeta.getBuilder().build(connection);
        }
    }

}
