package com.elrotec.extract.domain.datasource;

import java.io.Serializable;

import lombok.Data;

/**
 * A table, view, sheet or query of a data source.
 */
@Data
public class TableInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String tableName;
    private String tableComment;
    /** TABLE, VIEW, ... or "sql" when tableName holds a query */
    private String objType;
    private String alias;
}
