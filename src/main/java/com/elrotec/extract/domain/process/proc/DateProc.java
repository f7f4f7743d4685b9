package com.elrotec.extract.domain.process.proc;

/**
 * 日期范围
 */
public class DateProc {
}
