package com.elrotec.extract.domain.process.proc;

/**
 * 按位置截取 左右截取
 */
public class CutContentProc {
}
