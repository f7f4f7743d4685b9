/*
 * Boots the full Spring context and checks that the supported data sources come back as MYSQL,
 * IMPALA, CSV and EXCEL in that order, and that CSV maps to the CSV plugin driver class.
 */
package com.elrotec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrotec.extract.domain.datasource.SupportedDataSource;
import com.elrotec.extract.service.DataSourceService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class OdinExtractApplicationTest {

    @Autowired
    DataSourceService dataSourceService;

    @Test
    void startsWithTheSeededSupportedSources() {
        // List equality also compares order, so a reordered seed fails this test.
        assertEquals(List.of("MYSQL", "IMPALA", "CSV", "EXCEL"),
                dataSourceService.getAllSupported().stream().map(SupportedDataSource::getName).toList());
        assertEquals("com.elrotec.plugins.base.CsvPluginDriver", DataSourceService.getDriverForSource("CSV"));
    }
}
