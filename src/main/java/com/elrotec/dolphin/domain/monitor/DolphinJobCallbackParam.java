package com.elrotec.dolphin.domain.monitor;

import java.io.Serializable;

import lombok.Data;

/**
 * What the scheduler posts when a process instance has finished.
 */
@Data
public class DolphinJobCallbackParam implements Serializable {
    private Long processId;
    private String processName;
    /** SUCCESS, FAILURE, ... */
    private String processState;
    private String processStartTime;
    private String processEndTime;
}
