/*
 * One lineage row with the audit fields of BaseEntity. Its setters return the row itself, so
 * several can be chained in one expression.
 */
package com.elrotec.common.core.domain.lineage;

import com.elrotec.common.core.domain.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * A lineage row: cacheTable (of type cacheType) refers to referTable.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class DataGoverLineageTable extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String cacheTable;
    private String cacheType;
    private String referTable;
}
