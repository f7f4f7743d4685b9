/*
 * Runs AliasService against a live database to store table and column aliases per datasource and
 * apply them to metadata lists. The first test goes through add, update, query and delete. The
 * second stores one table alias (type 1) and one column alias (type 2), then checks that
 * applyAlias uses them and otherwise falls back to the table comment or column remark. Each test
 * uses System.nanoTime() as its datasource id, so rows from other runs don't match its queries.
 */
package com.elrotec.extract.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.extract.domain.datasource.Alias;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.support.IntegrationTest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AliasServiceTest extends IntegrationTest {

    @Autowired
    AliasService service;

    @Test
    void addUpdateQueryDelete() {
        long ds = System.nanoTime();
        // The padded name " person " is stored in a form that the update keyed by "person" still
        // finds, since the query below returns one row carrying the updated alias.
        assertTrue(service.addAlias(new Alias().setDatasource(ds).setType(1).setTablename(" person ").setAlias("People")));
        assertTrue(service.updateAlias(new Alias().setDatasource(ds).setType(1).setTablename("person").setAlias("Persons")));
        List<Alias> found = service.queryAlias(new Alias().setDatasource(ds));
        assertEquals(1, found.size());
        assertEquals("Persons", found.get(0).getAlias());

        // A delete without a datasource throws instead of matching on table name alone.
        assertThrows(OdinServiceException.class, () -> service.delAlias(new Alias().setTablename("person")));
        // A delete keyed only by datasource removes every alias of that datasource, here the
        // single row.
        assertTrue(service.delAlias(new Alias().setDatasource(ds)));
        assertTrue(service.queryAlias(new Alias().setDatasource(ds)).isEmpty());
    }

    @Test
    void applyAliasOrFallBackToComment() {
        long ds = System.nanoTime();
        service.addAlias(new Alias().setDatasource(ds).setType(1).setTablename("person").setAlias("People"));
        service.addAlias(new Alias().setDatasource(ds).setType(2).setTablename("person").setColname("name").setAlias("Name"));

        TableInfo person = new TableInfo();
        person.setTableName("person");
        TableInfo other = new TableInfo();
        other.setTableName("other");
        other.setTableComment("other table");
        // "other" has no alias row, so its table comment becomes its alias.
        service.applyAlias(ds, List.of(person, other));
        assertEquals("People", person.getAlias());
        assertEquals("other table", other.getAlias());

        ColInfo name = new ColInfo();
        name.setCol("name");
        ColInfo born = new ColInfo();
        born.setCol("born");
        born.setRemark("birth day");
        // Column aliases are looked up for the table "person". "born" has no row, so its remark is
        // used.
        service.applyAlias(ds, "person", List.of(name, born));
        assertEquals("Name", name.getAlias());
        assertEquals("birth day", born.getAlias());
    }
}
