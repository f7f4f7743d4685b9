/*
 * Builds a DataX job JSON from one reader and one writer. getJobJson joins their template names
 * into a key and parses the matching template from DataXConstants. It then overwrites fields by
 * path according to the concrete reader and writer types. The overload applies per-connection
 * extra params on top of that. Null values leave the template's defaults in place.
 */
package com.elrotec.extract.domain.datax;

import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.core.database.MetaDataInfo;
import com.elrotec.base.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.Assert;

public class DataXJobFactory {
    private DataXCommonReader reader;
    private DataXCommonWriter writer;

    /**
     * Both parts must be set and their name pair must map to a template, or an assertion fails.
     * Each call parses a fresh object from the template text, so returned jobs share no state.
     */
    public JSONObject getJobJson() {
        Assert.notNull(reader, "dataX reader must not be null");
        Assert.notNull(writer, "dataX writer must not be null");
        var jobTemplateName = getJobTemplate();
        String jobTemplate = DataXConstants.templates.get(jobTemplateName);
        Assert.notNull(jobTemplate, jobTemplateName + "dataX job not support");
        JSONObject job = JSONObject.parseObject(jobTemplate);
        // A reader or writer type outside these branches gets no fields filled and keeps the
        // template's values.
        if (reader instanceof DataXJdbcReader jdbcReader) {
            initJdbcReader(jdbcReader, job);
        } else if (reader instanceof DataXMinioReader minioReader) {
            initMinioReader(minioReader, job);
        }
        if (writer instanceof DataXJdbcWriter jdbcWriter) {
            initJdbcWriter(jdbcWriter, job);
        }
        return job;
    }

    /**
     * Extra params come from the DataXExtraParams entry of the meta's extra map. Each key is a
     * dotted path written after the base fill, so it can override anything set above. For example,
     * the key job.setting.speed.channel with value 2 replaces the template's channel count.
     */
    public JSONObject getJobJson(MetaDataInfo jdbcMetaInfo) {
        var jobJson = getJobJson();
        var extraParams = (Map) jdbcMetaInfo.extra().getOrDefault("DataXExtraParams", new HashMap<>());
        extraParams.forEach((key,value)->{
            JSONUtil.putAt(jobJson, (String)key, value);
        });
        return jobJson;
    }

    /**
     * For example, reader name jdbc and writer name jdbc give jdbc2jdbc.
     */
    private String getJobTemplate() {
        return reader.getTemplateName() + "2" + writer.getTemplateName();
    }

    private void initJdbcReader(DataXJdbcReader jdbcReader, JSONObject job) {
        JSONUtil.putNonNullAt(job, DataXConstants.READER_NAME, jdbcReader.getReaderName());
        JSONUtil.putNonNullAt(job, DataXConstants.READER_QUERY_SQL, jdbcReader.getQuerySql());
        JSONUtil.putNonNullAt(job, DataXConstants.READER_JDBC_URL, jdbcReader.getUrl());
        JSONUtil.putNonNullAt(job, DataXConstants.READER_USER, jdbcReader.getUserName());
        JSONUtil.putNonNullAt(job, DataXConstants.READER_PWD, jdbcReader.getPassword());
    }

    /**
     * Uses literal paths that match the minio2jdbc reader block. The reader's URL, user name and
     * password map to endpoint, accessId and accessKey.
     */
    private void initMinioReader(DataXMinioReader minioReader, JSONObject job) {
        JSONUtil.putNonNullAt(job, "job.content[0].reader.parameter.endpoint", minioReader.getUrl());
        JSONUtil.putNonNullAt(job, "job.content[0].reader.parameter.accessId", minioReader.getUserName());
        JSONUtil.putNonNullAt(job, "job.content[0].reader.parameter.accessKey", minioReader.getPassword());
        JSONUtil.putNonNullAt(job, "job.content[0].reader.parameter.bucket", minioReader.getBucket());
        JSONUtil.putNonNullAt(job, "job.content[0].reader.parameter.object", minioReader.getObjects());
        JSONUtil.putNonNullAt(job, "job.content[0].reader.parameter.column", minioReader.getColumn());
    }

    /**
     * Fills the writer block through the shared DataXConstants paths. The writer's database field
     * is not written here.
     */
    private void initJdbcWriter(DataXJdbcWriter jdbcWriter, JSONObject job) {
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_NAME, jdbcWriter.getWriterName());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_TABLE, jdbcWriter.getTable());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_COLUMNS, jdbcWriter.getColumns());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_MODE, jdbcWriter.getWriteMode());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_PRE_SQL, jdbcWriter.getPreSql());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_POST_SQL, jdbcWriter.getPostSql());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_JDBC_URL, jdbcWriter.getWriterUrl());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_USER, jdbcWriter.getUserName());
        JSONUtil.putNonNullAt(job, DataXConstants.WRITER_PWD, jdbcWriter.getPassword());
    }

    /**
     * The arguments are checked only when getJobJson runs, not here.
     */
    public DataXJobFactory(DataXCommonReader reader, DataXCommonWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }
}
