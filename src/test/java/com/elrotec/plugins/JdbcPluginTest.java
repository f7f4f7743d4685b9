/*
 * Runs the JDBC plugin against person in the local MariaDB, reading tables, columns, counts and
 * rows by table name and by QUERY passed in its place, and checks how a table, query or column
 * becomes ResourceData or ResourceCol. One case expects an IMPALA source to get an IMPALAPlugin.
 */
package com.elrotec.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.domain.resource.ResourceCol;
import com.elrotec.extract.domain.resource.ResourceData;
import com.elrotec.extract.service.DataSourceService;
import com.elrotec.support.IntegrationTest;
import com.elrotec.support.SourceTables;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class JdbcPluginTest extends IntegrationTest {
    /**
     * Keeps rows with id above 1, so bob and cid: two rows of two columns.
     */
    static final String QUERY = "SELECT name, amount FROM person WHERE id > 1";

    @Autowired
    DataSourceService service;

    /**
     * Runs once, before any test; the tests only read person, so its three rows hold throughout.
     */
    @BeforeAll
    static void source() throws Exception {
        SourceTables.createPerson();
    }

    DataSourcePlugin plugin() {
        return service.getDsPlugin(jdbcSource());
    }

    @Test
    void tablesAndDatabaseName() {
        List<TableInfo> tables = plugin().showTablesInfo("person");
        assertEquals(1, tables.size());
        assertEquals("people", tables.get(0).getTableComment());
        assertEquals("TABLE", tables.get(0).getObjType());
        assertEquals(SOURCE_DB, plugin().getDbName());
    }

    @Test
    void columnsOfATableAndOfAQuery() {
        List<ColInfo> cols = plugin().showColsInfo("person");
        assertEquals(List.of("id", "name", "amount", "born"), cols.stream().map(ColInfo::getCol).toList());
        assertEquals("full name", cols.get(1).getRemark());
        assertEquals(50, cols.get(1).getLength());
        // DECIMAL(10,2) gives 2 decimal digits; id, declared NOT NULL, is not nullable.
        assertEquals(2, cols.get(2).getDecimalDigits());
        assertEquals(false, cols.get(0).getNullable());

        List<ColInfo> queryCols = plugin().showColsInfo(QUERY, null);
        assertEquals(List.of("name", "amount"), queryCols.stream().map(ColInfo::getCol).toList());
        assertThrows(RuntimeException.class, () -> plugin().showColsInfo("no_such_table"));
    }

    @Test
    void countAndLoadOfATableAndOfAQuery() {
        // 3 is every row of person; QUERY counts 2, and still 2 with a trailing semicolon.
        assertEquals(3, plugin().tableCount("person", false));
        assertEquals(2, plugin().tableCount(QUERY, null));
        assertEquals(2, plugin().tableCount(QUERY + ";", true));
        // prepareProp is reached through AbstractSQLPlugin; with true the readonly property is set
        // to the string true.
        assertEquals("true", ((AbstractSQLPlugin) plugin()).prepareProp(true).getProperty("readonly"));
        // A limit of 2 returns 2 of the 3 rows.
        List<Map<String, Object>> rows = plugin().loadData("person", 2L, false);
        assertEquals(2, rows.size());
        assertEquals("ann", rows.get(0).get("name"));
        // separators and comments are cut from a query before it is wrapped
        List<Map<String, Object>> queried = plugin().loadData(QUERY + "; -- last", 10L, true);
        // The limit of 10 is above QUERY's two rows, so both come back.
        assertEquals(List.of("bob", "cid"), queried.stream().map(r -> r.get("name")).toList());
    }

    @Test
    void impalaConnectsByUrlAlone() {
        DataSource impala = new DataSource();
        impala.setSourceName("IMPALA");
        impala.setConnector("IMPALA");
        // No username or password is set on this source, so the URL carries user and password
        // itself.
        impala.setUrl(MARIADB + SOURCE_DB + "?user=root&password=");
        DataSourcePlugin plugin = service.getDsPlugin(impala);
        assertTrue(plugin instanceof IMPALAPlugin);
        assertEquals(3, plugin.tableCount("person", false));
    }

    @Test
    void convertsToResourceDataAndColumns() {
        TableInfo query = new TableInfo();
        query.setTableName(QUERY);
        query.setObjType("sql");
        ResourceData data = plugin().convertToResData(7L, query);
        // For objType sql the table name becomes the fixed self_sql_view and the query text moves
        // to sqlstr.
        assertEquals("self_sql_view", data.getTableName());
        assertEquals(QUERY, data.getSqlstr());
        assertEquals(7L, data.getDsId());

        ColInfo amount = plugin().showColsInfo("person").get(2);
        amount.setAlias("money");
        ResourceCol col = plugin().convertToResCol(amount);
        // amount is DECIMAL(10,2): the type stays DECIMAL, length is the precision 10 as a string,
        // the alias becomes the name, and pk is 0 as amount is not the key.
        assertEquals("DECIMAL", col.getChangeType());
        assertEquals("money", col.getName());
        assertEquals("10", col.getLength());
        assertEquals("0", col.getPk());
    }
}
