/*
 * Covers spreadsheet and CSV uploads and what is built from them. uploadExcelsGetData turns each
 * sheet of each uploaded file into an ExcelResource that carries the parsed rows and a draft
 * Resource. changeExcelColGetData parses the stored uploads again under another column mode. A
 * local CSV data source is read through its plugin, and saving an uploaded draft yields a DataX
 * job that reads the file from object storage into the cache table. Column mode "1" uses the first
 * row as column names. Mode "0" names the columns col1, col2 and so on, and keeps the first row as
 * data.
 */
package com.elrotec.extract.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.fastjson2.JSONObject;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.base.utils.JSONUtil;
import com.elrotec.common.exception.ServiceException;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.domain.datax.DataXConstants;
import com.elrotec.extract.domain.resource.ExcelResource;
import com.elrotec.extract.domain.resource.Resource;
import com.elrotec.extract.domain.resource.ResourceFile;
import com.elrotec.plugins.DataSourcePlugin;
import com.elrotec.support.ResourceFixture;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class FileResourceTest extends ResourceFixture {
    /**
     * A header line and three rows, so header mode gives num 3.
     */
    static final String CSV = "city,pop\nrome,3\noslo,1\nlima,9\n";

    @Autowired
    ResourceService service;

    /**
     * Builds a workbook in memory with sheet "people" (a header and two rows) and an empty sheet
     * "blank". It is sent as multipart part "files" named staff.xlsx.
     */
    static MultipartFile xlsx() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ExcelWriter writer = EasyExcel.write(out).build()) {
            writer.write(List.of(List.of("name", "age"), List.of("ann", "31"), List.of("bob", "42")), EasyExcel.writerSheet(0, "people").build());
            writer.write(List.of(), EasyExcel.writerSheet(1, "blank").build());
        }
        return new MockMultipartFile("files", "staff.xlsx", null, out.toByteArray());
    }

    static MultipartFile csv() {
        return new MockMultipartFile("files", "cities.csv", null, CSV.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void uploadGivesEachSheetWithRowsCountAndDraft() {
        // Results follow file order, then sheet order. The CSV adds one entry named after its file
        // without the extension.
        List<ExcelResource> sheets = service.uploadExcelsGetData(new MultipartFile[]{xlsx(), csv()}, "1", "tester");
        assertEquals(List.of("people", "blank", "cities"), sheets.stream().map(ExcelResource::getSheetName).toList());

        ExcelResource people = sheets.get(0);
        // isData is a string flag, and it is "false" for the empty sheet.
        assertEquals("true", people.getIsData());
        assertEquals(List.of(Map.of("name", "ann", "age", "31"), Map.of("name", "bob", "age", "42")), people.getDataList());
        Resource draft = people.getResource();
        // num counts data rows without the header: 2 for the people sheet.
        assertEquals(2L, draft.getResourceBody().getNum());
        assertEquals("1", draft.getResourceBody().getOriginType());
        assertEquals(List.of("name", "age"), draft.getResourceCols().stream().map(c -> c.getCol()).toList());
        assertEquals("staff.xlsx", draft.getResourceFiles().get(0).getFile_name());
        // The draft's file record carries the sheet's upload id as a string.
        assertEquals(people.getFileId().toString(), draft.getResourceFiles().get(0).getFile_id());

        assertEquals("false", sheets.get(1).getIsData());
        assertEquals(3L, sheets.get(2).getResource().getResourceBody().getNum());
        assertEquals("rome", sheets.get(2).getDataList().get(0).get("city"));

        // An empty file array is refused with ServiceException.
        assertThrows(ServiceException.class, () -> service.uploadExcelsGetData(new MultipartFile[0], "1", "tester"));
    }

    @Test
    void autoColumnModeNamesColumnsByNumber() {
        ExcelResource people = service.uploadExcelsGetData(new MultipartFile[]{xlsx()}, "0", "tester").get(0);
        // In mode "0" the header row becomes the first data row, under col1 and col2.
        assertEquals(List.of("col1", "col2"), people.getResource().getResourceCols().stream().map(c -> c.getCol()).toList());
        assertEquals(Map.of("col1", "name", "col2", "age"), people.getDataList().get(0));

        // Uploads are parsed again by fileId and sheet name in mode "1". The unknown fileId 424242
        // is skipped without an error, leaving one result.
        List<ExcelResource> changed = service.changeExcelColGetData(List.of(
                Map.of("fileId", people.getFileId().toString(), "sheetName", "people"),
                Map.of("fileId", "424242", "sheetName", "people")), "1");
        assertEquals(1, changed.size());
        assertEquals(List.of("name", "age"), changed.get(0).getResource().getResourceCols().stream().map(c -> c.getCol()).toList());
        assertEquals("ann", changed.get(0).getDataList().get(0).get("name"));
    }

    @Test
    void pluginJobsOnAFileSource() throws Exception {
        Path file = Files.createTempDirectory("files").resolve("cities_77.csv");
        Files.writeString(file, CSV);
        // The file is named cities_77.csv, and the plugin reports it as table "cities", without
        // the _77 part.
        DataSource source = DataSource.initLocalFileDs(file.toString(), Map.of("colMode", "0"));
        assertTrue(dataSourceService.testDataSource(source).isSuccess());
        DataSourcePlugin plugin = dataSourceService.getDsPlugin(source);
        assertEquals(List.of("cities"), plugin.showTablesInfo(null).stream().map(TableInfo::getTableName).toList());
        assertEquals(List.of("col1", "col2"), plugin.showColsInfo("cities").stream().map(ColInfo::getCol).toList());
        assertEquals(3, plugin.tableCount("cities", true));
        // With colMode "0" the first loaded row is the header line, read as data.
        assertEquals(Map.of("col1", "city", "col2", "pop"), plugin.loadData("cities", 1L, true).get(0));
        assertEquals("upload_csv", plugin.getDbName());
    }

    @Test
    void savingAFileResourceBuildsTheObjectStorageJob() throws Exception {
        ExcelResource people = service.uploadExcelsGetData(new MultipartFile[]{xlsx()}, "1", "tester").get(0);
        Resource draft = people.getResource();
        // The draft is given a name, a unique cache table and connect type "0", the mode that
        // saves without a schedule.
        draft.getResourceBody().setName("staff").setCacheTable("staff_" + System.nanoTime()).setConnectType("0");
        service.saveResource(draft);

        Resource res = service.selectResourceById(draft.getResourceBody().getId());
        ResourceFile file = res.getResourceFiles().get(0);
        assertEquals(people.getFileId().toString(), file.getFile_id());
        // The saved file keeps its column mapping in header order.
        assertEquals(List.of("name", "age"), file.getColMappingList().stream().map(c -> c.getCol()).toList());

        JSONObject job = dataXJob(res.getResourceDispatcher().getProcCode());
        // The reader takes its endpoint, bucket and access key from the object storage settings.
        assertEquals("http://localhost:9000", JSONUtil.getAt(job, "job.content[0].reader.parameter.endpoint"));
        assertEquals("odin", JSONUtil.getAt(job, "job.content[0].reader.parameter.bucket"));
        assertEquals("odin-secret", JSONUtil.getAt(job, "job.content[0].reader.parameter.accessKey"));
        String object = (String) JSONUtil.getAt(job, "job.content[0].reader.parameter.object[0]");
        // The object key is the resource name, an underscore and the upload id, with the .xlsx
        // extension.
        assertTrue(object.matches("staff_" + people.getFileId() + "\\.xlsx"));
        assertEquals("string", ((Map<?, ?>) JSONUtil.getAt(job, "job.content[0].reader.parameter.column[1]")).get("type"));
        assertEquals(res.getResourceBody().getCacheTable(), JSONUtil.getAt(job, DataXConstants.WRITER_TABLE));
    }
}
