package com.elrotec.dolphin.domain.task;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A task's local parameter; an OUT one hands its value to the tasks after it.
 */
@Data
@Accessors(chain = true)
public class DolphinParam implements Serializable {
    private String prop;
    private String direct = "IN";
    private String type = "VARCHAR";
    private String value = "";

    public DolphinParam setOutput() {
        this.direct = "OUT";
        return this;
    }
}
