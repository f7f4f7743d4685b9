package com.elrotec.extract.domain.process.proc;

/**
 * 内容过滤
 */
public class ContentProc {
}
