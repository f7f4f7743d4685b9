/*
 * Integration tests for ResourceService, which manages resources copied from a source table into
 * an engine cache table by a DataX job run as a DolphinScheduler process. Saving creates the
 * process definition and the cache table, whose name is the given one prefixed with "P_". Connect
 * type "1" also gets an online schedule and starts one instance. Type "0" runs on demand without a
 * schedule, and type "2" loads incrementally on an addition column. Edits keep the process code,
 * while pause, recover, reload, rebuild, clear and delete act on both the scheduler and the
 * engine. Assertions read the scheduler's REST API and the engine directly, not only the service's
 * own view.
 */
package com.elrotec.extract.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.core.database.BigDataEngineExecutor;
import com.elrotec.base.utils.JSONUtil;
import com.elrotec.common.exception.ServiceException;
import com.elrotec.extract.domain.datax.DataXConstants;
import com.elrotec.extract.domain.resource.Resource;
import com.elrotec.extract.domain.resource.ResourceBody;
import com.elrotec.extract.domain.resource.ResourceBusinessView;
import com.elrotec.extract.domain.resource.ResourceCol;
import com.elrotec.extract.dto.ResourceDTO;
import com.elrotec.extract.utils.JsonHandler;
import com.elrotec.support.ResourceFixture;
import com.elrotec.support.SourceTables;

import com.github.pagehelper.PageInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ResourceServiceTest extends ResourceFixture {

    @Autowired
    ResourceService service;

    @Autowired
    BigDataEngineExecutor engine;

    @BeforeAll
    static void source() throws Exception {
        // Creates the source table person once for the class. Its columns id, name, amount and
        // born reappear in every cache table and job below.
        SourceTables.createPerson();
    }

    /** A saved table resource, read back */
    Resource saved(String connectType) {
        // A null query makes the draft copy the whole person table, and the last argument is the
        // connect type.
        Resource draft = draft(savedSource(SOURCE_DB), null, connectType);
        // saveResource returns 1 for a stored resource.
        assertEquals(1, service.saveResource(draft));
        return service.selectResourceById(draft.getResourceBody().getId());
    }

    @Test
    void createFromTableRegistersStartsAndCreatesTheCacheTable() throws Exception {
        Resource res = saved("1");
        ResourceBody body = res.getResourceBody();
        assertEquals("RUNNING", body.getStatus());
        // The cache table is created in the engine straight away, with the same columns in the
        // same order as the source.
        assertTrue(body.getCacheTable().startsWith("P_person_"));
        assertEquals(List.of("id", "name", "amount", "born"), engine.getTableColInfo(body.getCacheTable()).stream().map(c -> c.getCol()).toList());

        Long code = res.getResourceDispatcher().getProcCode();
        JSONObject definition = definition(code).getJSONObject("data");
        assertEquals("ONLINE", definition.getString("releaseState"));
        assertEquals("Odin_biz_extract_job_person_res_" + body.getId(), definition.getString("name"));
        JSONObject job = dataXJob(code);
        // The reader selects each column aliased to itself, with backtick quoting.
        assertEquals("SELECT `id` AS `id`,`name` AS `name`,`amount` AS `amount`,`born` AS `born` FROM `person`",
                JSONUtil.getAt(job, DataXConstants.READER_QUERY_SQL));
        assertEquals(MARIADB + SOURCE_DB, JSONUtil.getAt(job, DataXConstants.READER_JDBC_URL));
        assertEquals("mysqlreader", JSONUtil.getAt(job, DataXConstants.READER_NAME));
        assertEquals("root", JSONUtil.getAt(job, DataXConstants.READER_USER));
        assertEquals(body.getCacheTable(), JSONUtil.getAt(job, DataXConstants.WRITER_TABLE));
        // A full load truncates the cache table before each write.
        assertEquals("TRUNCATE TABLE `" + body.getCacheTable() + "`", JSONUtil.getAt(job, DataXConstants.WRITER_PRE_SQL + "[0]"));
        assertEquals(List.of("id", "name", "amount", "born"), ((List<?>) JSONUtil.getAt(job, DataXConstants.WRITER_COLUMNS)));

        JSONArray schedules = scheduler("GET", "/dolphinscheduler/projects/1/schedules?processDefinitionCode=" + code, null)
                .getJSONObject("data").getJSONArray("totalList");
        assertEquals("ONLINE", schedules.getJSONObject(0).getString("releaseState"));
        assertEquals(res.getResourceDispatcher().getScheduleId(), schedules.getJSONObject(0).getLong("id"));
        // Saving with a schedule already starts one instance, which later counts build on.
        assertEquals(1, instances(code).size());
    }

    @Test
    void createFromQueryAndOnDemandHasNoSchedule() throws Exception {
        // A custom query makes the resource record the table name self_sql_view, and the reader
        // uses the query unchanged.
        String query = "SELECT name, amount FROM person";
        Resource draft = draft(savedSource(SOURCE_DB), query, "0");
        service.saveResource(draft);
        Resource res = service.selectResourceById(draft.getResourceBody().getId());
        assertEquals("self_sql_view", res.getResourceData().getTableName());
        assertEquals(query, JSONUtil.getAt(dataXJob(res.getResourceDispatcher().getProcCode()), DataXConstants.READER_QUERY_SQL));
        // Connect type "0" leaves the dispatcher without a schedule id.
        assertNull(res.getResourceDispatcher().getScheduleId());
    }

    @Test
    void refusedNamesAndSources() {
        Long ds = savedSource(SOURCE_DB);
        Resource shortName = draft(ds, null, "0");
        shortName.getResourceBody().setCacheTable("ab");
        // A two-letter cache table name fails with IllegalArgumentException, while a backtick
        // fails with ServiceException, so the two checks raise different types.
        assertThrows(IllegalArgumentException.class, () -> service.saveResource(shortName));
        Resource backtick = draft(ds, null, "0");
        backtick.getResourceBody().setCacheTable("ab`c");
        assertThrows(ServiceException.class, () -> service.saveResource(backtick));

        Resource unreachable = draft(ds, null, "0");
        // The datasource points at a database that doesn't exist, so the save fails. The check
        // below finds no resource with the prefixed cache table "P_" + name, so nothing stays
        // behind.
        unreachable.getResourceData().setDsId(savedSource("odin_it_missing_" + System.nanoTime()));
        assertThrows(RuntimeException.class, () -> service.saveResource(unreachable));
        assertTrue(service.selectResourceList(new Resource().setResourceBody(new ResourceBody().setName(unreachable.getResourceBody().getName())))
                .stream().noneMatch(r -> r.getResourceBody().getCacheTable().equals("P_" + unreachable.getResourceBody().getCacheTable())));
    }

    @Test
    void saveSeveral() {
        Long ds = savedSource(SOURCE_DB);
        List<Map<String, Object>> result = service.saveResources(List.of(draft(ds, null, "0"), draft(ds, null, "1")));
        // saveResources reports one map per draft, with code "1" for each one that saved.
        assertEquals(List.of("1", "1"), result.stream().map(m -> m.get("code")).toList());
    }

    @Test
    void editKeepsTheProcessAndTheCacheTable() throws Exception {
        Resource res = saved("1");
        Long code = res.getResourceDispatcher().getProcCode();
        Long schedule = res.getResourceDispatcher().getScheduleId();
        // This row must survive the edit. The count of 1 below shows the cache table was neither
        // truncated nor recreated.
        engine.executeUpdate("INSERT INTO `" + res.getResourceBody().getCacheTable() + "` (id, name) VALUES (9, 'kept')");
        res.getResourceBody().setName("renamed");
        service.saveResource(res);

        Resource edited = service.selectResourceById(res.getResourceBody().getId());
        assertEquals("renamed", edited.getResourceBody().getName());
        assertEquals(code, edited.getResourceDispatcher().getProcCode());
        // The schedule is made again, so its id changes while the process code stays.
        assertNotEquals(schedule, edited.getResourceDispatcher().getScheduleId());
        assertEquals("Odin_biz_extract_job_renamed_" + res.getResourceBody().getId(), definition(code).getJSONObject("data").getString("name"));
        assertEquals(1L, engine.getTableRowCount(res.getResourceBody().getCacheTable()).orElseThrow());

        // a cache table that no longer matches the columns is refused
        res.getResourceCols().remove(0);
        // Dropping the first column leaves the draft out of line with the existing cache table.
        assertThrows(RuntimeException.class, () -> service.saveResource(res));

        // an edit whose schedule can't be made keeps the process
        Resource noCron = service.selectResourceById(res.getResourceBody().getId());
        noCron.getResourceDispatcher().setCrontab("");
        assertThrows(RuntimeException.class, () -> service.saveResource(noCron));
        // Code 0 from the scheduler means the definition still exists after the failed edit.
        assertEquals(0, definition(code).getIntValue("code"));
    }

    @Test
    void incrementalLooksUpTheLastValueBeforeTheDataXTask() throws Exception {
        Resource draft = draft(savedSource(SOURCE_DB), null, "2");
        // Connect type "2" needs an addition column, here id.
        draft.getResourceDispatcher().setAdditionCol("id");
        service.saveResource(draft);
        Resource res = service.selectResourceById(draft.getResourceBody().getId());
        assertEquals("id", res.getResourceDispatcher().getAdditionCol());

        JSONArray tasks = definition(res.getResourceDispatcher().getProcCode()).getJSONObject("data").getJSONArray("taskDefinitionJson");
        // The process runs an SQL lookup task first and then the DataX task.
        assertEquals(List.of("SQL", "DATAX"), tasks.stream().map(t -> ((JSONObject) t).getString("taskType")).toList());
        JSONObject lookup = tasks.getJSONObject(0).getJSONObject("taskParams");
        // The lookup takes the maximum of the addition column, with an IFNULL fallback for an
        // empty table, and passes it on as an OUT parameter.
        assertTrue(lookup.getString("sql").startsWith("SELECT IFNULL(MAX(`id`),"));
        assertEquals("OUT", lookup.getJSONArray("localParams").getJSONObject(0).getString("direct"));
        String query = (String) JSONUtil.getAt(dataXJob(res.getResourceDispatcher().getProcCode()), DataXConstants.READER_QUERY_SQL);
        // The reader wraps the base select in a subquery and keeps only rows whose addition column
        // is above the value from the lookup.
        assertTrue(query.startsWith("SELECT * FROM (\nSELECT `id` AS `id`"));
        assertTrue(query.endsWith(") x WHERE `id` > '${__ADDITIONAL_VAL__}'"));
        // no full-load truncate before an incremental write
        assertTrue(((List<?>) JSONUtil.getAt(dataXJob(res.getResourceDispatcher().getProcCode()), DataXConstants.WRITER_PRE_SQL)).stream()
                .allMatch(s -> s.toString().isEmpty()));

        // on an empty cache table a FLOAT column starts below zero
        Resource floating = draft(savedSource(SOURCE_DB), null, "2");
        floating.getResourceDispatcher().setAdditionCol("amount");
        // Index 2 is amount. Marking it FLOAT changes the fallback the lookup uses for an empty
        // table.
        floating.getResourceCols().get(2).setType("FLOAT");
        service.saveResource(floating);
        Long code = service.selectResourceById(floating.getResourceBody().getId()).getResourceDispatcher().getProcCode();
        String floatLookup = definition(code).getJSONObject("data").getJSONArray("taskDefinitionJson").getJSONObject(0).getJSONObject("taskParams").getString("sql");
        // The lookup runs on the engine against the still empty cache table. A negative result
        // means the first run's > filter still lets through rows whose amount is 0.
        assertTrue(Double.parseDouble(row("odin_it_engine", floatLookup).get("__ADDITIONAL_VAL__").toString()) < 0);
    }

    @Test
    void listsPagesCategoryAndBusinessView() throws Exception {
        Resource res = saved("1");
        Long id = res.getResourceBody().getId();
        List<ResourceCol> cols = res.getResourceCols();
        // Sort is a string counting from "1" in column order.
        assertEquals(List.of("1", "2", "3", "4"), cols.stream().map(ResourceCol::getSort).toList());
        assertTrue(service.selectResourceList(new Resource()).stream().anyMatch(r -> r.getResourceBody().getId().equals(id)));
        assertTrue(service.selectResourceByCategory(0L).stream().anyMatch(r -> r.getResourceBody().getId().equals(id)));
        assertEquals(1, service.selectResourceListByPage(new Resource().setResourceBody(new ResourceBody().setId(id)), 1, 10).getList().size());
        // pages count resources, not their column rows
        String own = "paged_" + System.nanoTime();
        // Both resources get one unique name. Two resources with 4 columns each would give 8 rows
        // if the columns were paged as rows, but the total must match the 2 listed resources and
        // the single page entry keeps all 4 columns.
        sql("odin_it_meta", "UPDATE odin_resource SET name = '" + own + "' WHERE id IN (" + id + ", " + saved("0").getResourceBody().getId() + ")");
        Resource named = new Resource().setResourceBody(new ResourceBody().setName(own));
        PageInfo<Resource> page = service.selectResourceListByPage(named, 1, 1);
        assertEquals(4, page.getList().get(0).getResourceCols().size());
        assertEquals(service.selectResourceList(named).size(), page.getTotal());

        sql("odin_it_meta", "UPDATE odin_resource SET create_time = '2026-01-02 12:30:00' WHERE id = " + id);
        // create_time comes back with its time of day, not cut down to the date.
        assertEquals("12:30", new SimpleDateFormat("HH:mm").format(service.selectResourceById(id).getResourceBody().getCreateTime()));

        ResourceDTO dto = new ResourceDTO();
        dto.setName(own);
        List<ResourceBusinessView> view = service.selectResourceViewListByBusinessPage(dto, 1, 100);
        ResourceBusinessView mine = view.stream().filter(v -> v.getId().equals(id.toString())).findFirst().orElseThrow();
        // An empty cache table shows capacity "0B", and table_name is the source table.
        assertEquals("0B", mine.getCapacity());
        assertEquals("person", mine.getTable_name());
    }

    @Test
    void updateBaseInfoAndExport() {
        Resource res = saved("1");
        Long id = res.getResourceBody().getId();
        ResourceBody base = new ResourceBody().setId(id).setName("base");
        base.setRemark("r");
        // updateBaseResource stores name and remark without a full save and returns 1.
        assertEquals(1, service.updateBaseResource(new Resource().setResourceBody(base)));
        assertEquals("r", service.selectResourceById(id).getResourceBody().getRemark());

        Resource exported = service.expResourceByID(id);
        // The export is reset for import: status INIT, connect type "0", no dispatcher, all 4
        // columns kept. With its id cleared and a new cache table it saves as a new resource.
        assertEquals("INIT", exported.getResourceBody().getStatus());
        assertEquals("0", exported.getResourceBody().getConnectType());
        assertNull(exported.getResourceDispatcher());
        assertEquals(4, exported.getResourceCols().size());
        exported.getResourceBody().setId(null).setCacheTable("imported_" + System.nanoTime());
        assertEquals(1, service.saveResource(exported));
    }

    @Test
    void pauseRecoverAndDelete() throws Exception {
        Resource res = saved("1");
        Long id = res.getResourceBody().getId();
        Long code = res.getResourceDispatcher().getProcCode();
        String table = res.getResourceBody().getCacheTable();
        // A running resource can't be deleted, it has to be paused first.
        assertThrows(IllegalArgumentException.class, () -> service.execDeleteResource(id));

        service.pauseResource(id);
        // Pausing marks the resource DISABLED and takes the definition offline, and recover puts
        // it online again.
        assertEquals("DISABLED", service.selectResourceById(id).getResourceBody().getStatus());
        assertEquals("OFFLINE", definition(code).getJSONObject("data").getString("releaseState"));
        service.recoverResource(id);
        assertEquals("ONLINE", definition(code).getJSONObject("data").getString("releaseState"));
        service.pauseResource(id);

        // A lineage row that lists this cache table as referred to by a view blocks the delete
        // until it is removed.
        sql("odin_it_meta", "INSERT INTO data_gover_lineage_table (cache_table, cache_type, refer_table) VALUES ('P_view', 'VIEW', '" + table + "')");
        assertThrows(IllegalArgumentException.class, () -> service.execDeleteResource(id));
        sql("odin_it_meta", "DELETE FROM data_gover_lineage_table WHERE refer_table = '" + table + "'");

        service.execDeleteResource(id);
        assertNull(service.selectResourceById(id));
        // After the delete the scheduler no longer finds the definition, and the engine reports no
        // row count because the table is gone.
        assertNotEquals(0, definition(code).getIntValue("code"));
        assertTrue(engine.getTableRowCount(table).isEmpty());
    }

    @Test
    void reloadAndRebuild() throws Exception {
        Resource res = saved("1");
        Long id = res.getResourceBody().getId();
        Long code = res.getResourceDispatcher().getProcCode();
        engine.executeUpdate("INSERT INTO `" + res.getResourceBody().getCacheTable() + "` (id) VALUES (1)");

        service.execReloadRes(id);
        // Reload empties the cache table, then starts a second instance.
        assertEquals(0L, engine.getTableRowCount(res.getResourceBody().getCacheTable()).orElseThrow());
        assertEquals(2, instances(code).size());

        // Rebuilding with type "0" returns result "1", sets the status to NORMAL and starts a
        // third instance. The null type below also succeeds.
        assertEquals("1", service.resRebuildById(id, "0", "tester").get("result"));
        assertEquals("NORMAL", service.selectResourceById(id).getResourceBody().getStatus());
        assertEquals(3, instances(code).size());
        assertEquals("1", service.resRebuildById(id, null, "tester").get("result"));

        // A second database gets a person table with the same structure as the source.
        sql("odin_it_other", "DROP TABLE IF EXISTS person", "CREATE TABLE person LIKE " + SOURCE_DB + ".person");
        Long other = savedSource("odin_it_other");
        com.elrotec.extract.domain.datasource.TableInfo table = new com.elrotec.extract.domain.datasource.TableInfo();
        table.setTableName("person");
        // The rebuild moves the resource onto the other datasource and stores first type "1". The
        // instance count rises from 3 to 5 over the two rebuilds since the last check.
        assertEquals("1", service.resRebuildByDataSource(id, "0", other, table, "1", "tester").get("result"));
        Resource rebuilt = service.selectResourceById(id);
        assertEquals(other, rebuilt.getResourceData().getDsId());
        assertEquals("1", rebuilt.getResourceBody().getFirstType());
        assertEquals(5, instances(code).size());
    }

    @Test
    void jsonColumnsReadBackListsAsWritten() throws Exception {
        try (Connection c = DriverManager.getConnection(MARIADB + SOURCE_DB, "root", "");
             ResultSet rs = c.createStatement().executeQuery("SELECT '[\"a\",1]' AS v")) {
            rs.next();
            // JsonHandler parses a JSON text column into a List and keeps the mixed string and
            // number elements.
            assertEquals(List.of("a", 1), new JsonHandler().getNullableResult(rs, "v"));
        }
    }

    @Test
    void previewCountAndEngineInfo() throws Exception {
        Resource res = saved("0");
        Long id = res.getResourceBody().getId();
        engine.executeUpdate("INSERT INTO `" + res.getResourceBody().getCacheTable() + "` (id, name) VALUES (5, 'eve'), (6, 'fay')");
        // Preview reads the cache table up to the limit of 10. The count of 2 below matches the
        // two inserted rows.
        List<Map<String, Object>> rows = service.loadPreviewDataByResource(id, 10);
        assertEquals("eve", rows.get(0).get("name"));
        assertEquals(2L, service.queryResCacheRowCount(id));
        // The engine reports its product version, which contains MariaDB here.
        assertTrue(service.queryConfigSupport().productVersion().contains("MariaDB"));

        // resClear empties the cache table, so the count drops to 0.
        service.resClear(id, "tester");
        assertEquals(0L, service.queryResCacheRowCount(id));
    }
}
