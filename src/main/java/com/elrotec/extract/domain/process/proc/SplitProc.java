package com.elrotec.extract.domain.process.proc;

/**
 * 按符号分割
 */
public class SplitProc {
}
