package com.elrotec.extract.domain.process.proc;

/**
 * 拼接
 */
public class ConcatProc {
}
