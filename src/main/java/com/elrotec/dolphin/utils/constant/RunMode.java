/*
 * Run modes; getValue returns the constant's name unchanged.
 */
package com.elrotec.dolphin.utils.constant;

public enum RunMode {
    RUN_MODE_SERIAL, RUN_MODE_PARALLEL;

    public String getValue() {
        return name();
    }
}
