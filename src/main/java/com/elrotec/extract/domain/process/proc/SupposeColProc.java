package com.elrotec.extract.domain.process.proc;

/**
 * 增加虚拟列
 */
public class SupposeColProc {
}
