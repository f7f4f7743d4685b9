package com.elrotec.extract.domain.process.proc;

/**
 * 首尾去空格
 */
public class TrimProc {
}
