package com.elrotec.dolphin.utils.constant;

/**
 * Operations on a running process instance (the scheduler's executeType).
 */
public enum ProcessInstanceOP {
    STOP, PAUSE, RECOVER_SUSPENDED_PROCESS, REPEAT_RUNNING
}
