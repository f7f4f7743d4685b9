/*
 * Bundles four separate text settings, interval, colMode, operAnd and field, each behind its own
 * getter and setter. Nothing here parses them, checks them or ties them to each other. Any mix of
 * values, nulls included, can be stored.
 */
package com.elrotec.extract.domain.process.proc;

/**
 * 找到时间后截取一段时间
 */
public class TimeIntervalProc {

    /**
     * 时间间隔
     */
    private String interval;
    /**
     * 时间字段
     */
    private String colMode;
    /**
     * 运算符
     */
    private String operAnd;
    /**
     * 字段
     */
    private String field;

    /**
     * interval is held as a string, so any conversion is left to whoever reads it.
     */
    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getColMode() {
        return colMode;
    }

    public void setColMode(String colMode) {
        this.colMode = colMode;
    }

    public String getOperAnd() {
        return operAnd;
    }

    public void setOperAnd(String operAnd) {
        this.operAnd = operAnd;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

}
