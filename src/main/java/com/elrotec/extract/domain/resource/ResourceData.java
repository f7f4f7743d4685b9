/*
 * Source table bound to a resource and data source, as a Lombok bean whose setters return this for
 * chaining; unknown JSON properties are ignored, and BaseEntity's fields count in equals and
 * hashCode.
 */
package com.elrotec.extract.domain.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elrotec.common.core.domain.BaseEntity;
import com.elrotec.common.utils.StringUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.util.Map;

/**
 * 源数据表对象
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceData extends BaseEntity {

    private static final long serialVersionUID = 4422086382665839079L;

    private Long id;

    private Long resId;

    private Long dsId;

    private String tableName;

    private String tableAliasName;

    private String sqlstr;

    //关联对象类型
    private String objType;

    private Map<String, Object> extraProps;
    private String preSql;

    /**
     * Yields an empty string instead of null, so callers can concatenate the pre-SQL without a
     * null check.
     */
    public String getPreSql() {
        return StringUtils.nvl(this.preSql, "");
    }


    /**
     * Trims whitespace, so "  t_user " is stored as "t_user"; null stays null rather than
     * throwing, and returning this keeps chained setters working.
     */
    public ResourceData setTableName(String tableName) {
        this.tableName = tableName == null ? null : tableName.trim();
        return this;
    }
}
