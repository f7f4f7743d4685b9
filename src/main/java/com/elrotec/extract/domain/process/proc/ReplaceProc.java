package com.elrotec.extract.domain.process.proc;

/**
 * 字符串替换
 */
public class ReplaceProc {
}
