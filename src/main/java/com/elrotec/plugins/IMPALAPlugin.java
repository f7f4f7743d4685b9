/*
 * Connects to Impala through DriverManager with the configured URL alone, then applies the
 * optional schema; all querying is inherited from JDBCPlugin.
 */
package com.elrotec.plugins;

import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.extract.domain.datasource.DataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMPALAPlugin extends JDBCPlugin {

    private static final Logger log = LoggerFactory.getLogger(IMPALAPlugin.class);

    public IMPALAPlugin(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public Connection getConnection(boolean readOnly) {
        DataSourcePluginEnum e = DataSourcePluginEnum.getByConnector(dataSource.getConnector());
        assert e == DataSourcePluginEnum.IMPALA;
        loadDriverClass();
        try {
            // No properties are passed, so readOnly and the decrypted username and password are
            // not sent with this request.
            Connection con = DriverManager.getConnection(dataSource.getUrl());
            applyParam(con);
            return con;
        } catch (SQLException throwables) {
            log.error("数据源连接失败", throwables);
            throw new OdinServiceException("数据源连接失败,原因：" + throwables.getMessage());
        }
    }
}
