package com.elrotec.extract.domain.datasource;

import com.alibaba.fastjson2.JSON;
import com.elrotec.plugins.DataSourcePluginEnum;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * A configured data source: connector (plugin), sourceName (supported type), URL and credentials.
 */
@Data
public class DataSource implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String sourceName;
    private String connector;
    private String url;
    private String username;
    private String password;
    private OptionalParams param;

    /** An uploaded file read through the object storage connector; param is a JSON map */
    public static DataSource initLocalFileDs(String url, String jsonParam) {
        return initLocalFileDs(url, jsonParam == null ? null : JSON.parseObject(jsonParam));
    }

    public static DataSource initLocalFileDs(String url, Map<String, Object> param) {
        DataSource ds = new DataSource();
        ds.setConnector(DataSourcePluginEnum.MINIO.getConnector());
        ds.setSourceName(DataSourcePluginEnum.getFileDriverByFileName(url));
        ds.setUrl(url);
        OptionalParams optionalParams = new OptionalParams();
        optionalParams.setExtraParam(param);
        ds.setParam(optionalParams);
        return ds;
    }
}
