/*
 * Drives the scheduler completion callback end to end. A saved table resource already has a
 * process with one started instance, the test posts a DolphinJobCallbackParam for that instance to
 * /dolphin/callback, and then it reads the resource's business view. On success the view takes its
 * row count from the cache table and its flow and duration from the task log and the callback
 * times. On failure the status is FAIL with a count of zero. finish needs the process code and the
 * first instance that saving created, so it runs on a resource returned by saved.
 */
package com.elrotec.extract.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.core.database.BigDataEngineExecutor;
import com.elrotec.dolphin.domain.monitor.DolphinJobCallbackParam;
import com.elrotec.extract.domain.resource.Resource;
import com.elrotec.extract.domain.resource.ResourceBusinessView;
import com.elrotec.extract.dto.ResourceDTO;
import com.elrotec.support.ResourceFixture;
import com.elrotec.support.SourceTables;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class CallbackHandlerTest extends ResourceFixture {
    /**
     * Task log whose summary block must be parsed. The test expects flow 120B/s, write speed
     * 3rec/s and 1 failure, while the read total of 3 is not what the view reports as the row
     * count.
     */
    static final String DATAX_LOG = """
            2026-12-16 10:00:05.001 [job-0] INFO  JobContainer - PerfTrace not enable!
            2026-12-16 10:00:05.002 [job-0] INFO  JobContainer -
            任务启动时刻                    : 2026-12-16 10:00:00
            任务结束时刻                    : 2026-12-16 10:00:05
            任务总计耗时                    :                  5s
            任务平均流量                    :              120B/s
            记录写入速度                    :              3rec/s
            读出记录总数                    :                   3
            读写失败总数                    :                   1
            """;

    @Autowired
    ResourceService service;

    @Autowired
    BigDataEngineExecutor engine;

    @Autowired
    TestRestTemplate rest;

    @BeforeAll
    static void source() throws Exception {
        SourceTables.createPerson();
    }

    Resource saved() {
        // Connect type "1" is the scheduled mode whose save starts one instance, which finish then
        // reports on.
        Resource draft = draft(savedSource(SOURCE_DB), null, "1");
        service.saveResource(draft);
        return service.selectResourceById(draft.getResourceBody().getId());
    }

    ResourceBusinessView finish(Resource res, String state) throws Exception {
        Long code = res.getResourceDispatcher().getProcCode();
        JSONObject instance = instances(code).getJSONObject(0);
        DolphinJobCallbackParam param = new DolphinJobCallbackParam();
        param.setProcessId(instance.getLong("id"));
        param.setProcessName(instance.getString("name"));
        param.setProcessState(state);
        param.setProcessStartTime("2026-12-16 10:00:00");
        param.setProcessEndTime("2026-12-16 10:02:05");
        // The endpoint answers with code 200 inside its JSON body.
        assertEquals(200, rest.postForObject("/dolphin/callback", param, Map.class).get("code"));

        ResourceDTO dto = new ResourceDTO();
        dto.setName(res.getResourceBody().getName());
        // The view is searched by resource name with a page large enough to hold it, then matched
        // on the id, which the view keeps as a string.
        return service.selectResourceViewListByBusinessPage(dto, 1, 1000).stream()
                .filter(v -> v.getId().equals(res.getResourceBody().getId().toString())).findFirst().orElseThrow();
    }

    @Test
    void successRecordsTheDataXFiguresAndTheCacheTableCount() throws Exception {
        Resource res = saved();
        JSONObject instance = instances(res.getResourceDispatcher().getProcCode()).getJSONObject(0);
        // The first task instance of the process instance is looked up so that the log is attached
        // to that task.
        Long task = scheduler("GET", "/dolphinscheduler/projects/1/task-instances?processInstanceId=" + instance.getLong("id"), null)
                .getJSONObject("data").getJSONArray("totalList").getJSONObject(0).getLong("id");
        // The log is stored on the scheduler for that task so the callback handler can fetch it.
        scheduler("POST", "/stand-in/task-instances/" + task + "/log", DATAX_LOG);
        // Two rows go into the cache table while the log reports 3 read records, so the expected
        // "2" below shows the count comes from the table.
        engine.executeUpdate("INSERT INTO `" + res.getResourceBody().getCacheTable() + "` (id) VALUES (1), (2)");

        ResourceBusinessView view = finish(res, "SUCCESS");
        assertEquals("NORMAL", view.getStatus());
        assertEquals("2", view.getNum());
        assertEquals("2", view.getCollect_data_cnt());
        assertEquals("120B/s", view.getCollect_avg_flow());
        // The callback's start and end are 2 minutes 5 seconds apart, which gives 125s.
        assertEquals("125s", view.getCollect_duration());
        Map<String, Object> dispatcher = row("odin_it_meta", "SELECT avg_speed, total_failed FROM odin_resource_dispatcher WHERE res_id = "
                + res.getResourceBody().getId());
        // Write speed and failure count are stored on the dispatcher row, not in the view.
        assertEquals("3rec/s", dispatcher.get("avg_speed"));
        assertEquals("1", dispatcher.get("total_failed"));
    }

    @Test
    void failureMarksTheResourceFailed() throws Exception {
        ResourceBusinessView view = finish(saved(), "FAILURE");
        assertEquals("FAIL", view.getStatus());
        // A failed run counts 0 rows but still records the duration from the callback times.
        assertEquals("0", view.getNum());
        assertEquals("125s", view.getCollect_duration());
    }
}
