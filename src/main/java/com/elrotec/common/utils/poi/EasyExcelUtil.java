package com.elrotec.common.utils.poi;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.read.builder.ExcelReaderBuilder;
import com.alibaba.excel.read.builder.ExcelReaderSheetBuilder;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.elrotec.common.exception.ServiceException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.poifs.filesystem.FileMagic;

/**
 * Reads xlsx, xls and csv workbooks from a stream. A sheet is picked by name, or by number where the
 * name is null (a csv has one sheet). Streams are closed after reading.
 */
public class EasyExcelUtil {

    /** Sheets of the workbook, each a map of index and sheetName */
    public static List<Map<String, Object>> getExcelSheets(InputStream in) {
        List<Map<String, Object>> ret = new ArrayList<>();
        try (InputStream input = buffered(in); ExcelReader reader = builder(input, new RowCollector(null)).build()) {
            for (ReadSheet sheet : reader.excelExecutor().sheetList()) {
                Map<String, Object> m = new HashMap<>();
                m.put("index", sheet.getSheetNo());
                m.put("sheetName", sheet.getSheetName());
                ret.add(m);
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
        return ret;
    }

    /** The first row of the sheet, cell by cell */
    public static List<String> getExcelSheetHead(InputStream in, String sheetName) {
        return firstRow(read(in, sheetName, 0, 0, 1L));
    }

    public static List<String> getExcelSheetHead(InputStream in, Integer sheetNo) {
        return firstRow(read(in, null, sheetNo, 0, 1L));
    }

    private static List<String> firstRow(RowCollector collector) {
        return collector.rows.isEmpty() ? new ArrayList<>() : new ArrayList<>(collector.rows.get(0).values());
    }

    /** Data rows below the head row, keyed by the head's cell text; at most limit rows when limit is set */
    public static List<Map<String, Object>> getExcelSheetData(InputStream in, String sheetName, Long limit) {
        RowCollector collector = read(in, sheetName, 0, 1, limit);
        List<Map<String, Object>> ret = new ArrayList<>();
        for (Map<Integer, String> row : collector.rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            collector.head.forEach((idx, name) -> m.put(name, row.get(idx)));
            ret.add(m);
        }
        return ret;
    }

    /** Every row as data, keyed by column number counted from 1 */
    public static List<Map<Integer, String>> getExcelSheetDataIndex(InputStream in, String sheetName, Long limit) {
        RowCollector collector = read(in, sheetName, 0, 0, limit);
        List<Map<Integer, String>> ret = new ArrayList<>();
        for (Map<Integer, String> row : collector.rows) {
            Map<Integer, String> m = new LinkedHashMap<>();
            row.forEach((idx, value) -> m.put(idx + 1, value));
            ret.add(m);
        }
        return ret;
    }

    /** Number of data rows below the head row of the first sheet */
    public static long getTableCount(InputStream in) {
        return getTableCount(in, null);
    }

    public static long getTableCount(InputStream in, String sheetName) {
        return read(in, sheetName, 0, 1, 0L).count;
    }

    private static RowCollector read(InputStream in, String sheetName, Integer sheetNo, int headRows, Long limit) {
        RowCollector collector = new RowCollector(limit);
        try (InputStream input = buffered(in)) {
            ExcelReaderBuilder builder = builder(input, collector);
            ExcelReaderSheetBuilder sheet = sheetName == null ? builder.sheet(sheetNo) : builder.sheet(sheetName);
            sheet.headRowNumber(headRows).doRead();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
        return collector;
    }

    private static InputStream buffered(InputStream in) {
        return in.markSupported() ? in : new BufferedInputStream(in);
    }

    private static ExcelReaderBuilder builder(InputStream in, RowCollector collector) throws IOException {
        FileMagic magic = FileMagic.valueOf(in);
        ExcelTypeEnum type = magic == FileMagic.OLE2 ? ExcelTypeEnum.XLS
                : magic == FileMagic.OOXML ? ExcelTypeEnum.XLSX : ExcelTypeEnum.CSV;
        return EasyExcel.read(in, collector).excelType(type).autoCloseStream(false);
    }

    /** Keeps the head row, the first limit data rows (all when limit is null) and the data row count */
    private static class RowCollector extends AnalysisEventListener<Map<Integer, String>> {
        private final Long limit;
        private final List<Map<Integer, String>> rows = new ArrayList<>();
        private Map<Integer, String> head = new LinkedHashMap<>();
        private long count;

        RowCollector(Long limit) {
            this.limit = limit;
        }

        @Override
        public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
            head = new LinkedHashMap<>(headMap);
        }

        @Override
        public void invoke(Map<Integer, String> row, AnalysisContext context) {
            count++;
            if (limit == null || rows.size() < limit) {
                rows.add(row);
            }
        }

        @Override
        public void doAfterAllAnalysed(AnalysisContext context) {
        }
    }
}
