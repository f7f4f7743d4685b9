package com.elrotec.extract.domain.process.proc;

/**
 * 正则表达式
 */
public class RegProc {
}
