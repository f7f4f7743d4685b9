/*
 * Groups five text settings, format, operVal, operMode, colMode and operChar, each read and
 * written through a plain getter and setter. No setter validates its input or depends on another
 * field. Setters can be called in any order, and unset fields stay null.
 */
package com.elrotec.extract.domain.process.proc;

/**
 * 时间运算
 */
public class TimeOperationProc {
    /** 格式
     */
    private String format;
    /** 操作值
     */
    private String operVal;
    /** 运算模式
     */
    private String operMode;
    /** 时间字段
     */
    private String colMode;
    /** 运算符
     */
    private String operChar;

    public String getColMode() {
        return colMode;
    }

    public void setColMode(String colMode) {
        this.colMode = colMode;
    }

    public String getFormat() {
        return format;
    }

    /**
     * format is stored as raw text and is not checked for pattern syntax when set.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getOperVal() {
        return operVal;
    }

    /**
     * operVal stays a string; turning it into any other type is up to the caller.
     */
    public void setOperVal(String operVal) {
        this.operVal = operVal;
    }

    public String getOperMode() {
        return operMode;
    }

    public void setOperMode(String operMode) {
        this.operMode = operMode;
    }

    public String getOperChar() {
        return operChar;
    }

    public void setOperChar(String operChar) {
        this.operChar = operChar;
    }

}
