package com.elrotec.dolphin.domain.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A process definition: its tasks run one after the other in list order.
 */
@Data
public class ProcessTemplate implements Serializable {
    private String name;
    private String description = "";
    private List<TaskTemplate> taskDefinitionJson;
    /** a BlockingStrat value */
    private String executionType;
}
