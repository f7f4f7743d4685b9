/*
 * Maps a data source's connector string to the plugin class that serves it and builds that plugin
 * reflectively. The static block fills a lookup map from each constant's connector, getByConnector
 * reads it, and getPluginInstance calls the chosen class's constructor taking a DataSource.
 */
package com.elrotec.plugins;

import com.elrotec.extract.domain.datasource.DataSource;

import java.util.HashMap;
import java.util.Optional;

import org.springframework.util.Assert;

/**
 * 数据源插件枚举
 */
@SuppressWarnings("unused")
public enum DataSourcePluginEnum {

    JDBC("JDBC", JDBCPlugin.class),
    IMPALA("IMPALA", IMPALAPlugin.class),
    MINIO("MINIO", MinioPlugin.class),
    ;
    private final String connector;
    private final Class<? extends DataSourcePlugin> plugin;
    static final HashMap<String, DataSourcePluginEnum> map = new HashMap<>();

    static {
        for (DataSourcePluginEnum item : DataSourcePluginEnum.values()) {
            map.put(item.connector, item);
        }
    }

    DataSourcePluginEnum(String connector, Class<? extends DataSourcePlugin> plugin) {
        this.connector = connector;
        this.plugin = plugin;
    }

    public static DataSourcePluginEnum getByConnector(String connector) {
        // Returns null for an unknown connector.
        return map.get(connector);
    }

    public String getConnector() {
        return connector;
    }

    public Class<? extends DataSourcePlugin> getPlugin() {
        return plugin;
    }

    public static DataSourcePlugin getPluginInstance(DataSource dataSource) {
        DataSourcePluginEnum pluginEnum = DataSourcePluginEnum.getByConnector(dataSource.getConnector());
        Assert.notNull(pluginEnum, "对不起，该数据源的连接尚未适配！");
        DataSourcePlugin plugin;
        try {
            // Each listed plugin class needs a public constructor with a single DataSource
            // parameter; any failure is rethrown with its cause.
            plugin = pluginEnum.getPlugin().getConstructor(DataSource.class).newInstance(dataSource);
        } catch (Exception e) {
            throw new RuntimeException("获取数据源处理器失败", e);
        }
        return plugin;
    }

    public static String getFileDriverByFileName(String fileName) {
        String s = Optional.ofNullable(fileName).orElse("");
        // Takes the lowercased text after the last dot, or the whole name without a dot. Example:
        // Report.XLSX gives xlsx, which contains xls and maps to EXCEL; a null name returns null.
        String extension = s.substring(s.lastIndexOf(".") + 1).toLowerCase();
        if (extension.contains("xls")) return "EXCEL";
        if (extension.equals("csv")) return "CSV";
        return null;
    }
}
