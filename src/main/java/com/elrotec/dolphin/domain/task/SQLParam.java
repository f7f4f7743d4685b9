package com.elrotec.dolphin.domain.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Params of a SQL task on a scheduler data source.
 */
@Data
@Accessors(chain = true)
public class SQLParam implements Serializable {
    private String type = "MYSQL";
    private String datasource;
    private String sql;
    /** "0" a query, "1" an update */
    private String sqlType = "1";
    private List<DolphinParam> localParams = new ArrayList<>();

    public SQLParam setIsQuery(boolean query) {
        this.sqlType = query ? "0" : "1";
        return this;
    }
}
