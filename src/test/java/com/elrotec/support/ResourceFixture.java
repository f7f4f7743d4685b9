package com.elrotec.support;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.domain.resource.Resource;
import com.elrotec.extract.service.DataSourceService;
import com.elrotec.extract.service.ResourceTrans;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resources drafted the way the module drafts them (ResourceTrans), on a saved data source of the
 * person table, and what the scheduler stand-in holds for them.
 */
public abstract class ResourceFixture extends IntegrationTest {

    @Autowired
    protected DataSourceService dataSourceService;

    @Autowired
    protected ResourceTrans resourceTrans;

    protected Long savedSource(String db) {
        DataSource ds = jdbcSource();
        ds.setUrl(MARIADB + db);
        dataSourceService.addDataSource(ds);
        return ds.getId();
    }

    /** A draft of the person table (or of a query when sql is set), ready to save */
    protected Resource draft(Long dsId, String sql, String connectType) {
        TableInfo table = new TableInfo();
        table.setTableName(sql == null ? "person" : sql);
        table.setObjType(sql == null ? "TABLE" : "sql");
        Resource resource = resourceTrans.initResource("0", dsId, table);
        resource.getResourceBody().setName("person_res").setCacheTable("person_" + System.nanoTime())
                .setConnectType(connectType).setOriginType("0").setCategory(0L);
        resource.getResourceDispatcher().setCrontab("0 0 * * * ? *");
        return resource;
    }

    protected static JSONObject definition(Long code) throws Exception {
        return scheduler("GET", "/dolphinscheduler/projects/1/process-definition/" + code, null);
    }

    /** The DataX job of the definition's last task */
    protected static JSONObject dataXJob(Long code) throws Exception {
        JSONArray tasks = definition(code).getJSONObject("data").getJSONArray("taskDefinitionJson");
        return JSON.parseObject(tasks.getJSONObject(tasks.size() - 1).getJSONObject("taskParams").getString("json"));
    }

    protected static JSONArray instances(Long code) throws Exception {
        return scheduler("GET", "/dolphinscheduler/projects/1/process-instances?processDefineCode=" + code, null)
                .getJSONObject("data").getJSONArray("totalList");
    }
}
