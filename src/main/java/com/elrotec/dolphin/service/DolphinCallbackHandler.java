package com.elrotec.dolphin.service;

import com.elrotec.dolphin.domain.monitor.DolphinJobCallbackParam;

/**
 * Receives every finished-process callback of the scheduler.
 */
public interface DolphinCallbackHandler {

    void onMessage(DolphinJobCallbackParam param);
}
