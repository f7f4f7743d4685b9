package com.elrotec.extract.domain.process.proc;

/**
 * 身份证校验
 */
public class CardCheckProc {
}
