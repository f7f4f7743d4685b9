package com.elrotec.dolphin.domain.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Params of a DATAX task run from a custom job JSON.
 */
@Data
@Accessors(chain = true)
public class DataXParam implements Serializable {
    private int customConfig = 1;
    private String json;
    private int xms = 1;
    private int xmx = 1;
    private List<DolphinParam> localParams = new ArrayList<>();
}
