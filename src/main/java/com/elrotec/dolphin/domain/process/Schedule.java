package com.elrotec.dolphin.domain.process;

import java.io.Serializable;

import lombok.Data;

/**
 * A schedule as the scheduler keeps it.
 */
@Data
public class Schedule implements Serializable {
    private Long id;
    private Long processDefinitionCode;
    private String crontab;
    private String releaseState;
}
