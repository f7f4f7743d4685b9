package com.elrotec.dolphin.domain.monitor;

import java.io.Serializable;

import lombok.Data;

/**
 * A task instance of a process instance.
 */
@Data
public class TaskInfo implements Serializable {
    private Long id;
    private String name;
    private String state;
    private Long processInstanceId;
}
