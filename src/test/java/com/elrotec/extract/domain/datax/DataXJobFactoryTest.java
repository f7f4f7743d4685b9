/*
 * Tests for DataXJobFactory that build DataX job JSON from a reader and a writer, then read fields
 * back by dotted path through JSONUtil.getAt. They cover a JDBC-to-JDBC job with engine extra
 * params, an object-storage-to-JDBC job and a reader/writer pair that has no template.
 */
package com.elrotec.extract.domain.datax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.core.database.MetaDataInfo;
import com.elrotec.base.utils.JSONUtil;
import com.elrotec.sso.domain.model.SsoStorageLoginInfoVO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataXJobFactoryTest {

    /**
     * Engine metadata whose DataXExtraParams map dotted job paths to values, which the first test
     * expects to find applied onto the finished job.
     */
    private final MetaDataInfo engine = new MetaDataInfo("mysql", "jdbc:mariadb://localhost:3306/engine", "root", "pw",
            Map.of("DataXExtraParams", Map.of("job.content[0].writer.parameter.writeMode", "replace",
                    "job.setting.speed.channel", 5)));

    /**
     * Builds a new JDBC writer on the engine connection on each call, with table P_t, two columns
     * and a truncate pre-SQL.
     */
    private DataXJdbcWriter writer() {
        return new DataXJdbcWriter().initByJdbcMeta(engine).setTable("P_t").setColumns(List.of("a", "b"))
                .setPreSql(List.of("TRUNCATE TABLE `P_t`"));
    }

    @Test
    void jdbcToJdbcFillsReaderAndWriterThenExtraParams() {
        DataXJdbcReader reader = new DataXJdbcReader().setQuerySql("SELECT a, b FROM t");
        reader.setUrl("jdbc:mariadb://localhost:3306/src").setUserName("u").setPassword("p").setReaderName("mysqlreader");

        // Passing the engine here is what the extra-param assertions below rely on; the storage
        // test calls the no-argument form.
        JSONObject job = new DataXJobFactory(reader, writer()).getJobJson(engine);

        assertEquals("mysqlreader", JSONUtil.getAt(job, DataXConstants.READER_NAME));
        assertEquals("SELECT a, b FROM t", JSONUtil.getAt(job, DataXConstants.READER_QUERY_SQL));
        assertEquals("jdbc:mariadb://localhost:3306/src", JSONUtil.getAt(job, DataXConstants.READER_JDBC_URL));
        assertEquals("u", JSONUtil.getAt(job, DataXConstants.READER_USER));
        // mysqlwriter is never set in this test, so it must come from the writer's engine-based
        // setup or from the job template.
        assertEquals("mysqlwriter", JSONUtil.getAt(job, DataXConstants.WRITER_NAME));
        assertEquals("P_t", JSONUtil.getAt(job, DataXConstants.WRITER_TABLE));
        assertEquals(List.of("a", "b"), job.getJSONObject("job").getJSONArray("content").getJSONObject(0)
                .getJSONObject("writer").getJSONObject("parameter").getList("column", String.class));
        assertEquals("jdbc:mariadb://localhost:3306/engine", JSONUtil.getAt(job, DataXConstants.WRITER_JDBC_URL));
        assertEquals("TRUNCATE TABLE `P_t`", JSONUtil.getAt(job, DataXConstants.WRITER_PRE_SQL + "[0]"));
        // extra params come last and win over the writer's own insert mode
        assertEquals("replace", JSONUtil.getAt(job, DataXConstants.WRITER_MODE));
        // Extra params can also add settings outside the reader and writer, here a channel count
        // of 5.
        assertEquals(5, JSONUtil.getAt(job, "job.setting.speed.channel"));
    }

    @Test
    void objectStorageToJdbcReadsTheStoredObject() {
        SsoStorageLoginInfoVO login = new SsoStorageLoginInfoVO();
        login.setLoginUrl("http://localhost:9000");
        login.setBucket("odin");
        login.setUsername("ak");
        login.setPassword("sk");

        // The reader is built from storage login info, the object name f_1.csv and the column
        // names, and no engine is passed.
        JSONObject job = new DataXJobFactory(DataXMinioReader.ofMinioReader(login, "f_1.csv", List.of("a", "b")), writer()).getJobJson();

        assertEquals("minioreader", JSONUtil.getAt(job, DataXConstants.READER_NAME));
        assertEquals("http://localhost:9000", JSONUtil.getAt(job, "job.content[0].reader.parameter.endpoint"));
        assertEquals("odin", JSONUtil.getAt(job, "job.content[0].reader.parameter.bucket"));
        assertEquals("sk", JSONUtil.getAt(job, "job.content[0].reader.parameter.accessKey"));
        assertEquals("f_1.csv", JSONUtil.getAt(job, "job.content[0].reader.parameter.object[0]"));
        // Columns become objects with an index, so the second column b has index 1.
        assertEquals(1, ((Map<?, ?>) JSONUtil.getAt(job, "job.content[0].reader.parameter.column[1]")).get("index"));
        assertEquals("P_t", JSONUtil.getAt(job, DataXConstants.WRITER_TABLE));
    }

    @Test
    void unsupportedPairIsRefused() {
        // An anonymous writer whose template half is hdfs; paired with a JDBC reader, it names no
        // supported template.
        DataXCommonWriter hdfs = new DataXCommonWriter() {
            @Override
            public String getTemplateName() {
                return "hdfs";
            }
        };
        // Construction and job building share one lambda, so the exception may come from either
        // step.
        assertThrows(IllegalArgumentException.class, () -> new DataXJobFactory(new DataXJdbcReader(), hdfs).getJobJson());
    }
}
