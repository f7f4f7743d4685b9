/*
 * DataX reader for a JDBC source; its template name "jdbc" selects the jdbc2jdbc template when it
 * is paired with a jdbc writer, and initByDatasource copies connection details from a stored
 * DataSource and returns this for chaining.
 */
package com.elrotec.extract.domain.datax;

import com.elrotec.base.core.config.OdinBaseProperty;
import com.elrotec.base.utils.CryptoUtil;
import com.elrotec.extract.domain.datasource.DataSource;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Accessors(chain = true)
@NoArgsConstructor
public class DataXJdbcReader extends DataXCommonReader {
    private String querySql;
    private List<String> columns;

    @Override
    public String getTemplateName() {
        return "jdbc";
    }

    /**
     * The credentials go through CryptoUtil.ensureDecrypted with the configured default AES key
     * before they are stored. querySql and columns are not set here.
     */
    public DataXJdbcReader initByDatasource(DataSource ds, String readerName) {
        this.setUrl(ds.getUrl())
                .setUserName(CryptoUtil.ensureDecrypted(ds.getUsername(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()))
                .setPassword(CryptoUtil.ensureDecrypted(ds.getPassword(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()))
                .setReaderName(readerName);
        return this;
    }
}
