package com.elrotec.extract.domain.process.proc;

/**
 * 补值
 */
public class ReplenishProc {
}
