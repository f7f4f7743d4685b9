package com.elrotec.extract.domain.process.proc;

/**
 * 大小写转换
 */
public class ConvertUpperLowerProc {
}
