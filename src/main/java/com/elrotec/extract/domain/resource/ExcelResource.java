package com.elrotec.extract.domain.resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One sheet of an uploaded file: sample rows and the draft resource made from it.
 */
@Data
public class ExcelResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long fileId;
    private String originalFileName;
    private String url;
    private String batch_num;
    private String sheetName;
    /** "true" when the sheet could be read */
    private String flag;
    private String msg;
    /** "true" when the sheet holds rows */
    private String isData;
    private List<Map<String, Object>> dataList;
    private Resource resource;
    /** plugin params, such as the column mode */
    private Map<String, Object> param = new HashMap<>();
}
