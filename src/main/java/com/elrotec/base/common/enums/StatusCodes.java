package com.elrotec.base.common.enums;

/**
 * Status of a resource, stored as its value.
 */
public enum StatusCodes {
    INIT, CREATED, RUNNING, NORMAL, FAIL, DISABLED;

    public String getValue() {
        return name();
    }
}
