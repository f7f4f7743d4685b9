package com.elrotec.extract.domain.process.proc;

/**
 * 身份证15位转18位
 */
public class Convert15To18Proc {
}
