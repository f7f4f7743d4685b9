/*
 * Accepts the scheduler's finished-process POST at /dolphin/callback and hands the parsed payload
 * to every injected DolphinCallbackHandler in list order before answering success.
 */
package com.elrotec.dolphin.controller;

import com.elrotec.common.core.domain.AjaxResult;
import com.elrotec.dolphin.domain.monitor.DolphinJobCallbackParam;
import com.elrotec.dolphin.service.DolphinCallbackHandler;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Where the scheduler reports a finished process; each DolphinCallbackHandler gets the message.
 */
@RestController
public class DolphinCallbackController {

    @Autowired
    private List<DolphinCallbackHandler> handlers;

    @PostMapping("/dolphin/callback")
    public AjaxResult callback(@RequestBody DolphinJobCallbackParam param) {
        // Handlers run one after another on the request thread, and an exception from one stops
        // the rest and skips the success answer.
        handlers.forEach(handler -> handler.onMessage(param));
        return AjaxResult.success();
    }
}
