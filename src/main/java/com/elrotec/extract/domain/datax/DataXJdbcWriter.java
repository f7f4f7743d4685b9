/*
 * DataX writer for a JDBC-style target, filled from a MetaDataInfo record; its template name
 * "jdbc" forms the writer half of the job template key.
 */
package com.elrotec.extract.domain.datax;

import com.elrotec.base.core.database.MetaDataInfo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.springframework.util.Assert;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Accessors(chain = true)
@NoArgsConstructor
public class DataXJdbcWriter extends DataXCommonWriter {

    private String database;
    
    private String table;
    
    private List<String> columns;
    
    private List<String> preSql;
    
    private List<String> postSql;

    @Override
    public String getTemplateName() {
        return "jdbc";
    }

    /**
     * Fails an assertion on null input. The writer name is the connector name plus "writer"; for
     * example, connector "abc" gives "abcwriter". Write mode is forced to "insert" only when the
     * URL starts with "jdbc"; otherwise any earlier value stays.
     */
    public DataXJdbcWriter initByJdbcMeta(MetaDataInfo jdbcMetaInfo) {
        Assert.notNull(jdbcMetaInfo, "dataX写入服务连接信息不存在");
        this.setWriterUrl(jdbcMetaInfo.address())
                .setUserName(jdbcMetaInfo.username())
                .setPassword(jdbcMetaInfo.password())
                .setWriterName(jdbcMetaInfo.connectorName() + "writer");
        if (this.getWriterUrl().startsWith("jdbc")) {
            this.setWriteMode("insert");
        }
        return this;
    }
}
