/*
 * One resource column that maps the source column to its cache-table column, with type, key, index
 * and dictionary flags and its processor list. Length and decimalDigits are kept as text and read
 * as numbers through the lenient toInt.
 */
package com.elrotec.extract.domain.resource;

import com.elrotec.extract.domain.process.ProcessEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 资源字段: source column col, its cache table column colCache and the processors applied to it.
 */
@Data
@Accessors(chain = true)
public class ResourceCol implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long resId;
    private String col;
    private String type;
    private String changeType;
    private String alias;
    private String name;
    private String colCache;
    private String pk;
    private String idx;
    private String dict;
    private String status;
    private String origin;
    private String sort;
    private String length;
    private String decimalDigits;
    private String fullText;
    private Map<String, Object> extra;
    private List<ProcessEntity> processor;

    public Integer getIntLength() {
        return toInt(length);
    }

    public Integer getIntDecimalDigits() {
        return toInt(decimalDigits);
    }

    /**
     * Trims before parsing, so " 12 " gives 12, while null, blank or unparseable text such as
     * "12,2" gives null instead of throwing.
     */
    private static Integer toInt(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
