/*
 * One task of a process definition; code stays null until DolphinService.processForm fills it from
 * scheduler-generated codes, and the factories preset type, name and an empty parameter object for
 * callers to fill.
 */
package com.elrotec.dolphin.domain.model;

import com.elrotec.dolphin.domain.task.DataXParam;
import com.elrotec.dolphin.domain.task.SQLParam;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One task of a process definition; the code is given when the process is registered.
 */
@Data
@Accessors(chain = true)
public class TaskTemplate implements Serializable {
    private Long code;
    private String name;
    private String taskType;
    private Object taskParams;
    private String flag = "YES";
    private String taskPriority = "MEDIUM";
    private String workerGroup = "default";

    public static TaskTemplate getDataX() {
        return new TaskTemplate().setTaskType("DATAX").setName("datax").setTaskParams(new DataXParam());
    }

    /**
     * The name becomes sql_ plus the datasource, e.g. sql_orders for orders.
     */
    public static TaskTemplate getSQL(String datasourceName) {
        return new TaskTemplate().setTaskType("SQL").setName("sql_" + datasourceName)
                .setTaskParams(new SQLParam().setDatasource(datasourceName));
    }

    /**
     * A type other than the one the factory stored throws ClassCastException.
     */
    public <T> T getTaskParams(Class<T> type) {
        return type.cast(taskParams);
    }
}
