package com.elrotec.extract.domain.process.proc;

/**
 * 格式化日期
 */
public class FormatdateProc {
}
