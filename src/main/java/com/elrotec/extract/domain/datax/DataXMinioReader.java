/*
 * Describes a DataX reader that pulls one object from a MinIO bucket, assembled by ofMinioReader
 * from stored login info. Lombok's chained setters let the factory set the bucket, object list,
 * columns and connection fields in a single expression.
 */
package com.elrotec.extract.domain.datax;

import com.elrotec.sso.domain.model.SsoStorageLoginInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.springframework.util.Assert;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
@Accessors(chain = true)
public class DataXMinioReader extends DataXCommonReader {

    private String bucket;

    private List<String> objects;

    /**
     * Positional column specs, one map per column holding an index and a type, filled by
     * initBySimpleColumn.
     */
    private List<Map<String, Object>> column;

    @Override
    public String getTemplateName() {
        return "minio";
    }

    /**
     * Only the list size is used, not the names: for ["a","b"] it builds index 0 and index 1, both
     * typed "string". It replaces any earlier column list and returns this so it can sit inside a
     * setter chain.
     */
    public DataXMinioReader initBySimpleColumn(List<String> simpleColumns) {
        List<Map<String, Object>> readerCols = new ArrayList<>();
        for (int i = 0; i < simpleColumns.size(); i++) {
            readerCols.add(Map.of("index", i, "type", "string"));
        }
        this.column = readerCols;
        return this;
    }

    public static DataXMinioReader ofMinioReader(SsoStorageLoginInfoVO minioLoginInfo, String filePath, List<String> insertCols) {
        // Only the login info and its URL are checked, and Spring's Assert throws
        // IllegalArgumentException if either is null. Bucket, username and password pass through
        // unchecked.
        Assert.notNull(minioLoginInfo, "文件服务连接信息不存在");
        Assert.notNull(minioLoginInfo.getLoginUrl(), "文件服务连接信息不存在");
        DataXMinioReader minioReader = new DataXMinioReader();
        // List.of rejects a null filePath with NullPointerException, and a null insertCols fails
        // inside initBySimpleColumn.
        minioReader.setBucket(minioLoginInfo.getBucket())
                .setObjects(List.of(filePath))
                .initBySimpleColumn(insertCols)
                .setUrl(minioLoginInfo.getLoginUrl())
                .setUserName(minioLoginInfo.getUsername())
                .setPassword(minioLoginInfo.getPassword());
        return minioReader;
    }
}
