package com.elrotec.dolphin.utils.constant;

/**
 * What the scheduler does with a run while another run of the same process is going on.
 */
public enum BlockingStrat {
    PARALLEL, SERIAL_WAIT, SERIAL_DISCARD, SERIAL_PRIORITY;

    public String getValue() {
        return name();
    }
}
