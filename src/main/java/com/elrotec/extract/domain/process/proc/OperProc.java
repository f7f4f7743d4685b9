package com.elrotec.extract.domain.process.proc;

/**
 * 算数运算
 */
public class OperProc {
}
