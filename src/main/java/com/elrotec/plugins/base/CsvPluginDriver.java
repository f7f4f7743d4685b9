/*
 * Exposes an uploaded CSV file as a data source with exactly one table. Each method opens a fresh
 * stream on the configured URL through readFile and hands it to EasyExcelUtil, so the file is
 * re-read on every call. The column mode from the shared parameters decides whether columns take
 * their names from the header row or are generated as col-prefixed positions. Both loadData and
 * showColsInfo read that same mode, which keeps the row keys in step with the column list.
 */
package com.elrotec.plugins.base;

import com.elrotec.base.common.constant.SymbolConstant;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.common.constant.Constants;
import com.elrotec.common.utils.StringUtils;
import com.elrotec.common.utils.poi.EasyExcelUtil;
import com.elrotec.extract.domain.datasource.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.util.CollectionUtils;

@Slf4j
public class CsvPluginDriver extends FilePluginDriver {

    /**
     * 构造方法
     */
    public CsvPluginDriver(FilePluginParam param) {
        super(param);
    }


    @Override
    public List<TableInfo> showTablesInfo(String filter) {
        String localFileUrl = getFileUrl();
        // An empty URL yields no tables; a null URL never gets here because the constructor
        // asserts it.
        if (StringUtils.isEmpty(localFileUrl)) {
            return new ArrayList<>();
        }

        String originFileName = getOriginFileName(localFileUrl);
        TableInfo t = new TableInfo();
        // The filter is ignored: a CSV always maps to one table with a fixed id, named after the
        // uploaded file.
        t.setId(SymbolConstant.SYMBOL_ONE.toString());
        t.setTableName(originFileName);
        t.setObjType("TABLE");
        return List.of(t);
    }

    @Override
    public List<Map<String, Object>> loadData(String filter, Long limit, Boolean isQuery) {
        String localFileUrl = getFileUrl();
        int colMode = getColMode();
        if (Integer.parseInt(Constants.DS_PLUGIN_PARAM_COL_MODE_AUTO) == colMode) {
            // No sheet name is passed because a CSV has no sheets; limit is handed through to cap
            // the rows read.
            List<Map<Integer, String>> dataIndex = EasyExcelUtil.getExcelSheetDataIndex(readFile(localFileUrl), null, limit);
            return dataIndex.stream().map(this::transferAutoColMap).collect(Collectors.toList());
        } else {
            return EasyExcelUtil.getExcelSheetData(readFile(localFileUrl), null, limit);
        }
    }

    private Map<String, Object> transferAutoColMap(Map<Integer, String> map) {
        Map<String, Object> res = new HashMap<>();
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            // An index key such as 3 becomes the column name col3.
            res.put(AUTO_COL_PREFIX + entry.getKey(), entry.getValue());
        }
        return res;
    }

    @Override
    public long tableCount(String filter, Boolean isQuery) {
        String localFileUrl = getFileUrl();
        // Filter and query flag are ignored; the count covers the whole file.
        return EasyExcelUtil.getTableCount(readFile(localFileUrl));
    }

    @Override
    public List<ColInfo> showColsInfo(String filter, Boolean isQuery) {
        String url = getFileUrl();
        // The header is read from the first sheet, index 0.
        List<String> list = EasyExcelUtil.getExcelSheetHead(readFile(url), 0);
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        List<ColInfo> ret = new ArrayList<>();
        // Mode 0 generates col1, col2 and so on, one per header cell; mode 1 uses the header
        // texts; any other mode returns an empty list. Every column is typed VARCHAR with idx "0".
        switch (getColMode()) {
            case 0:
                for (int i = 0; i < list.size(); i++) {
                    ColInfo c = new ColInfo();
                    c.setCol(AUTO_COL_PREFIX + (i + 1));
                    c.setType("VARCHAR");
                    c.setIdx("0");
                    ret.add(c);
                }
                break;
            case 1:
                for (String s : list) {
                    ColInfo c = new ColInfo();
                    c.setCol(s);
                    c.setType("VARCHAR");
                    c.setIdx("0");
                    ret.add(c);
                }
                break;
            default:
        }
        return ret;
    }

    @Override
    public String getDbName() {
        return "upload_csv";
    }
}
