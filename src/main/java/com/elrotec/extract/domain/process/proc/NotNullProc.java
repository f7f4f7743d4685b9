package com.elrotec.extract.domain.process.proc;

/**
 * 数字或字符串非空
 */
public class NotNullProc {
}
