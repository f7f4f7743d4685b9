/*
 * Checks DataSourceService in four areas: static lookups of supported source kinds, CRUD that
 * stores username and password encrypted with the configured default AES key, and connection tests
 * for JDBC, Impala, a local CSV file and an unreachable server. Failures come back as an
 * AjaxResult with code 406, not as exceptions. @BeforeAll runs a query on SOURCE_DB through sql()
 * before any test builds a jdbcSource().
 */
package com.elrotec.extract.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrotec.base.core.config.OdinBaseProperty;
import com.elrotec.base.utils.CryptoUtil;
import com.elrotec.common.core.domain.AjaxResult;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.support.IntegrationTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DataSourceServiceTest extends IntegrationTest {

    @Autowired
    DataSourceService service;

    @BeforeAll
    static void source() throws Exception {
        sql(SOURCE_DB, "SELECT 1");
    }

    @Test
    void supportedLookups() {
        assertEquals("JDBC", service.getDataSourceSupport("JDBC", "MYSQL").getConnector());
        // CSV isn't listed under JDBC, so the lookup gives null.
        assertNull(service.getDataSourceSupport("JDBC", "CSV"));
        assertEquals("MINIO", DataSourceService.getEntityForSource("EXCEL").getConnector());
        // Impala sources use the MariaDB driver, which is why the Impala test below can connect to
        // the MariaDB URL.
        assertEquals("org.mariadb.jdbc.Driver", DataSourceService.getDriverForSource("IMPALA"));
        assertNull(DataSourceService.getEntityForSource("NOPE"));
    }

    @Test
    void addStoresCredentialsEncryptedThenListGetUpdateDelete() {
        DataSource ds = jdbcSource();
        ds.setName("crud source " + System.nanoTime());
        ds.setPassword("secret");
        assertTrue(service.addDataSource(ds).isSuccess());
        // addDataSource writes the generated id back into the object passed in.
        assertTrue(ds.getId() != null);

        DataSource example = new DataSource();
        example.setName(ds.getName());
        List<DataSource> found = service.listDataSource(example);
        assertEquals(1, found.size());
        DataSource stored = service.getDataSource(ds.getId());
        String key = OdinBaseProperty.getProp().getCrypto().getDefaultAesKey();
        assertNotEquals("secret", stored.getPassword());
        assertEquals("secret", CryptoUtil.ensureDecrypted(stored.getPassword(), key));
        // The username is stored encrypted as well, not only the password.
        assertEquals("root", CryptoUtil.ensureDecrypted(stored.getUsername(), key));
        // stored credentials are not encrypted twice
        assertEquals(stored.getPassword(), CryptoUtil.ensureEncrypted(stored.getPassword(), key));

        stored.setUrl(MARIADB + "other");
        // The update is passed the already encrypted password and it still decrypts to "secret",
        // so the update doesn't encrypt it a second time.
        assertTrue(service.updateDataSource(stored).isSuccess());
        DataSource updated = service.getDataSource(ds.getId());
        assertEquals(MARIADB + "other", updated.getUrl());
        assertEquals("secret", CryptoUtil.ensureDecrypted(updated.getPassword(), key));

        assertTrue(service.delDataSource(ds.getId()).isSuccess());
        assertNull(service.getDataSource(ds.getId()));
        // Deleting an id that no longer exists gives code 406.
        assertEquals(406, service.delDataSource(ds.getId()).get(AjaxResult.CODE_TAG));
    }

    @Test
    void testConnectionOfEachKind() throws Exception {
        assertTrue(service.testDataSource(jdbcSource()).isSuccess());

        DataSource impala = new DataSource();
        impala.setSourceName("IMPALA");
        impala.setConnector("IMPALA");
        // Credentials travel in the URL query because the Impala source sets no username.
        impala.setUrl(MARIADB + SOURCE_DB + "?user=root&password=");
        assertTrue(service.testDataSource(impala).isSuccess());

        Path csv = Files.createTempDirectory("ds").resolve("people_1.csv");
        Files.writeString(csv, "a,b\n1,2\n");
        // initLocalFileDs builds a file source from the path. The file holds a header and one row.
        assertTrue(service.testDataSource(DataSource.initLocalFileDs(csv.toString(), Map.of())).isSuccess());

        DataSource bad = jdbcSource();
        // Nothing listens on port 1, and connectTimeout=500 keeps the failed attempt short.
        bad.setUrl("jdbc:mariadb://localhost:1/" + SOURCE_DB + "?connectTimeout=500");
        AjaxResult result = service.testDataSource(bad);
        assertFalse(result.isSuccess());
        assertEquals(406, result.get(AjaxResult.CODE_TAG));
    }
}
