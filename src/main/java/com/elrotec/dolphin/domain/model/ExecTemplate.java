/*
 * Request for a single run whose run mode, failure strategy and warning type default to serial,
 * END and NONE, with chained setters.
 */
package com.elrotec.dolphin.domain.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A request to start a process definition once.
 */
@Data
@Accessors(chain = true)
public class ExecTemplate implements Serializable {
    private Long processDefinitionCode;
    private String runMode = "RUN_MODE_SERIAL";
    private String failureStrategy = "END";
    private String warningType = "NONE";
}
