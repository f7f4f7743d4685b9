/*
 * Checks what acquireMeta snapshots through the plugin the service picks for jdbcSource(): the
 * person table and its column details, the server's catalogs and product version, and a stored
 * procedure's parameters. The snapshot names the database as the catalog, so tableCat, catalogs
 * and procedureCat are matched against SOURCE_DB.
 */
package com.elrotec.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrotec.extract.service.DataSourceService;
import com.elrotec.support.IntegrationTest;
import com.elrotec.support.SourceTables;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DatabaseCachedMetaTest extends IntegrationTest {

    @Autowired
    DataSourceService service;

    @Test
    void acquireMetaSnapshotsTablesAndColumns() throws Exception {
        SourceTables.createPerson();
        DatabaseCachedMeta meta = service.getDsPlugin(jdbcSource()).acquireMeta();

        assertTrue(meta.tableMeta.stream().anyMatch(t -> t.tableName().equals("person") && SOURCE_DB.equals(t.tableCat())));
        CachedMeta.ColMeta name = meta.colMeta.stream()
                .filter(c -> SOURCE_DB.equals(c.tableCat()) && c.tableName().equals("person") && c.columnName().equals("name"))
                .findFirst().orElseThrow();
        assertEquals(50, name.columnSize());
        assertEquals("full name", name.remarks());
        assertTrue(meta.dbMeta.catalogs().contains(SOURCE_DB));
        assertTrue(meta.dbMeta.dbProdVer().contains("MariaDB"));
        // Fails the test with an exception if any object the snapshot reaches is not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(meta);
    }

    @Test
    void acquireMetaKeepsProcedureColumns() throws Exception {
        // Dropping first lets the create succeed on a rerun; wanted, the IN parameter, is the
        // column the second test looks for.
        sql(SOURCE_DB, "DROP PROCEDURE IF EXISTS person_by_id",
                "CREATE PROCEDURE person_by_id(IN wanted INT) SELECT * FROM person WHERE id = wanted");
        DatabaseCachedMeta meta = service.getDsPlugin(jdbcSource()).acquireMeta();

        assertTrue(meta.procedureCol.stream().anyMatch(c -> SOURCE_DB.equals(c.procedureCat())
                && c.procedureName().equals("person_by_id") && c.columnName().equals("wanted")));
    }
}
