/*
 * Serves as the base for drivers that present an uploaded file as a data source. A FilePluginParam
 * with a non-null file URL and an optional column mode is fixed at construction, and subclasses
 * read it through getFileUrl and getColMode. readFile turns the URL into a fresh InputStream,
 * fetched over the network for http URLs and from the local file system otherwise. Metadata is
 * unsupported, and getConnection only checks that a connection to the URL can be created before
 * returning a mock connection.
 */
package com.elrotec.plugins.base;

import com.alibaba.druid.mock.MockConnection;
import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.common.exception.ServiceException;
import com.elrotec.meta.DatabaseCachedMeta;
import com.elrotec.plugins.DataSourcePlugin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.sql.Connection;
import java.util.Optional;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.util.Assert;
import org.springframework.util.ResourceUtils;

@Slf4j
public abstract class FilePluginDriver implements DataSourcePlugin {

    /*** 初始化参数 */
    protected FilePluginParam initParam;
    /** 无字段指定时字段名称前缀 */
    protected static final String AUTO_COL_PREFIX = "col";

    /**
     * 文件 插件的参数
     */
    @Data
    public static class FilePluginParam {
        private String fileUrl;
        /**
         * Mode 1 selects header-row column names; getColMode also falls back to 1 when this is set
         * to null.
         */
        private Integer colMode = 1;
    }

    /**
     * 构造方法
     */
    public FilePluginDriver(FilePluginParam filePluginParam) {
        // Only null is rejected; an empty URL passes and is handled by the subclasses.
        Assert.notNull(filePluginParam.getFileUrl(), "文件路径不能为空");
        log.debug("初始化文件加载驱动{}", filePluginParam);
        this.initParam = filePluginParam;
    }

    /** 获取文件路径 */
    protected String getFileUrl(){
        return initParam.fileUrl;
    }

    /** 获取文件原名称 */
    protected String getOriginFileName(String url){
        // Keeps the text after the last slash, then cuts it at the last underscore:
        // "/data/sales_1a2b.csv" gives "sales". The name must contain an underscore, otherwise
        // substring(0, -1) throws.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return fileName.substring(0, fileName.lastIndexOf("_"));
    }

    /** 获取解析字段方式 */
    protected int getColMode(){
        return Optional.ofNullable(initParam.colMode).orElse(1);
    }

    @Override
    public DatabaseCachedMeta acquireMeta() {
        throw new UnsupportedOperationException("文件 暂不支持元数据");
    }

    /**
     * 获取文件打开的入参流
     */
    protected InputStream readFile(String fileName) {
        try {
            // The prefix check also covers https. The stream is returned open and is not closed
            // here.
            if (fileName.startsWith("http")){
                return getHttpInputStream(fileName);
            }
            return new FileInputStream(fileName);
        } catch (IOException e) {
            log.error("文件{}不存在！", fileName, e);
            throw new ServiceException("文件" + fileName + "不存在！");
        }
    }

    /**
     * 获取 http的文件流
     */
    private InputStream getHttpInputStream(String url) throws IOException {
        URLConnection urlConnection = getUrlConnection(url);
        return urlConnection.getInputStream();
    }

    private URLConnection getUrlConnection(String url) throws IOException {
        // ResourceUtils.getURL accepts either a URL string or a plain file path.
        return ResourceUtils.getURL(url).openConnection();
    }

    @Override
    public Connection getConnection(boolean readOnly) {
        try {
            // The connection object is created only to confirm the URL resolves and is then
            // discarded; a Druid MockConnection is returned because a file has no JDBC connection.
            getUrlConnection(getFileUrl());
            return new MockConnection();
        }catch (Exception e){
            log.error("获取文件连接异常,url={}",getFileUrl(),e);
            throw new OdinServiceException("获取数据文件地址异常");
        }
    }
}
