package com.elrotec.support;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.utils.SQLUtil;
import com.elrotec.dolphin.standin.DolphinSchedulerStandIn;
import com.elrotec.extract.domain.datasource.DataSource;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The module as it starts, on test databases of the local MariaDB, with the scheduler stand-in on a
 * free port and uploads in a temporary folder; both databases start empty at each run. SOURCE_DB is a source database the tests fill.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class IntegrationTest {
    public static final String SOURCE_DB = "odin_it_source";
    public static final String MARIADB = "jdbc:mariadb://localhost:3306/";
    protected static final DolphinSchedulerStandIn SCHEDULER;

    static {
        try {
            sql("mysql", "DROP DATABASE IF EXISTS odin_it_meta", "DROP DATABASE IF EXISTS odin_it_engine");
            SCHEDULER = new DolphinSchedulerStandIn(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws IOException {
        String folder = Files.createTempDirectory("odin-storage").toString();
        registry.add("spring.datasource.url", () -> MARIADB + "odin_it_meta?createDatabaseIfNotExist=true");
        registry.add("odin.engine.url", () -> MARIADB + "odin_it_engine?createDatabaseIfNotExist=true");
        registry.add("dolphin.url", () -> "http://localhost:" + SCHEDULER.port() + DolphinSchedulerStandIn.BASE);
        registry.add("portal.storage.folder", () -> folder);
    }

    /** Runs statements on a database of the local MariaDB, creating it when missing */
    public static void sql(String db, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(MARIADB + db + "?createDatabaseIfNotExist=true", "root", "");
             Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first row a query gives, keyed by column label */
    public static Map<String, Object> row(String db, String query) throws Exception {
        try (Connection c = DriverManager.getConnection(MARIADB + db, "root", "");
             Statement st = c.createStatement()) {
            return SQLUtil.getAllData(st.executeQuery(query)).get(0);
        }
    }

    /** A JDBC data source on SOURCE_DB */
    public static DataSource jdbcSource() {
        DataSource ds = new DataSource();
        ds.setName("it source");
        ds.setSourceName("MYSQL");
        ds.setConnector("JDBC");
        ds.setUrl(MARIADB + SOURCE_DB);
        ds.setUsername("root");
        ds.setPassword("");
        return ds;
    }

    /** An answer of the scheduler stand-in; data of a call that succeeded */
    public static JSONObject scheduler(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + SCHEDULER.port() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JSON.parseObject(answer);
    }
}
