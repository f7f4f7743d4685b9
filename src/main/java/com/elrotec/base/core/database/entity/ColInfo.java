package com.elrotec.base.core.database.entity;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A column with what the platform adds: ids, alias, index flag, order, remark and extra settings.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class ColInfo extends BaseColInfo {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String alias;
    private String aliasId;
    private String idx;
    private Integer sort;
    private String remark;
    private Map<String, Object> extra;
}
