package com.elrotec.base.core.database;

public class BigDataEngineConst {

    /** Type families the engine compares values by */
    public enum CommonType {
        INTEGER, FLOAT, DATE, DATETIME, STRING
    }
}
