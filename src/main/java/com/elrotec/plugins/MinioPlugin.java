/*
 * Serves MinIO sources by handing each data operation to a FilePluginDriver chosen by the source
 * name. The constructor first runs the shared SQL base setup, then loads the driver class, fills a
 * FilePluginParam with the URL and column mode, and instantiates it. Connection, table, column,
 * count, load and name calls all forward to that driver, while acquireMeta throws
 * UnsupportedOperationException.
 */
package com.elrotec.plugins;

import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.common.constant.Constants;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.OptionalParams;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.service.DataSourceService;
import com.elrotec.meta.DatabaseCachedMeta;
import com.elrotec.plugins.base.FilePluginDriver;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinioPlugin extends AbstractSQLPlugin {

    private static final Logger log = LoggerFactory.getLogger(MinioPlugin.class);
    private final FilePluginDriver proxyPlugin;

    public MinioPlugin(DataSource dataSource) {
        super(dataSource);
        try {
            String driverClass = DataSourceService.getDriverForSource(dataSource.getSourceName());
            Class<?> aClass = Class.forName(driverClass);
            FilePluginDriver.FilePluginParam param = new FilePluginDriver.FilePluginParam();
            param.setFileUrl(dataSource.getUrl());
            OptionalParams datasourceParam = dataSource.getParam();
            if (Objects.nonNull(datasourceParam) && Objects.nonNull(datasourceParam.getExtraParam())) {
                // The column mode is read only when extra params exist, defaulting to the
                // first-row constant; its text is parsed as an int, so a non-numeric value fails
                // construction.
                Object colMode = datasourceParam.getExtraParam().getOrDefault(Constants.DS_PLUGIN_PARAM_COL_MODE, Constants.DS_PLUGIN_PARAM_COL_MODE_FIRST_ROW);
                param.setColMode(Integer.parseInt(colMode.toString()));
            }
            // The driver class must implement FilePluginDriver and offer a public constructor
            // taking FilePluginParam.
            proxyPlugin = (FilePluginDriver) (aClass.getConstructor(FilePluginDriver.FilePluginParam.class).newInstance(param));
        } catch (Exception e) {
            log.error("驱动加载失败", e);
            // Any failure here, including the parse above, is logged and rethrown without the
            // original cause attached.
            throw new RuntimeException("获取`" + dataSource.getSourceName() + "`数据源所需驱动失败");
        }
    }

    @Override
    public Connection getConnection(boolean readOnly) {
        // The readOnly argument is not passed on to the driver.
        return proxyPlugin.getConnection();
    }

    @Override
    public DatabaseCachedMeta acquireMeta() {
        throw new UnsupportedOperationException("Minio 暂不支持元数据");
    }

    @Override
    public List<TableInfo> showTablesInfo(String filter) {
        return proxyPlugin.showTablesInfo(filter);
    }

    @Override
    public List<Map<String, Object>> loadData(String filter, Long limit, Boolean isQuery) {
        return proxyPlugin.loadData(filter, limit, isQuery);
    }

    @Override
    public long tableCount(String filter, Boolean isQuery) {
        return proxyPlugin.tableCount(filter, isQuery);
    }

    @Override
    public List<ColInfo> showColsInfo(String filter, Boolean isQuery) {
        return proxyPlugin.showColsInfo(filter, isQuery);
    }

    /**
     * 获取当前数据源配置名称
     *
     * @return 当前数据源配置名称
     */
    @Override
    public String getDbName() {
        return proxyPlugin.getDbName();
    }
}
