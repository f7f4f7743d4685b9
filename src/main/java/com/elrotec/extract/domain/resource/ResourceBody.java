/*
 * Resource master record with chained setters, holding category, load type, origin and storage
 * details; getIntConnectType reads the load type as a number.
 */
package com.elrotec.extract.domain.resource;

import com.elrotec.common.core.domain.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 资源主体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class ResourceBody extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /** business group id */
    private Long category;
    private String categoryName;
    /** 0 on demand, 1 scheduled full load, above 1 scheduled incremental load */
    private String connectType;
    private Long num;
    private String cacheTable;
    private String status;
    private String storageType;
    /** 0 data source, 1 uploaded file, 2 model */
    private String originType;
    private String capacity;
    private String firstType;
    private String changeFirst;

    public int getIntConnectType() {
        // Null or blank counts as 0 (on demand), and spaces are trimmed so " 2 " gives 2, but
        // other non-numeric text throws NumberFormatException.
        return connectType == null || connectType.isBlank() ? 0 : Integer.parseInt(connectType.trim());
    }
}
