package com.elrotec.extract.domain.process.proc;

/**
 * 按位数截取
 */
public class SubstrProc {
}
