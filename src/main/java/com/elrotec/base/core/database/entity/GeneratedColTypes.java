package com.elrotec.base.core.database.entity;

/**
 * Columns the engine fills itself.
 */
public enum GeneratedColTypes {
    /** time the row was written */
    TIMESTAMP
}
