/*
 * Describes one engine column. createTable builds the column type from type, length and
 * decimalDigits, and uses pk and nullable to choose NOT NULL.
 */
package com.elrotec.base.core.database.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A table column as the engine knows it.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class BaseColInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String col;
    private String type;
    private Integer length;
    private Integer decimalDigits;
    /**
     * Objects made by the builder default to not part of the key and nullable.
     */
    @lombok.Builder.Default
    private Boolean pk = false;
    @lombok.Builder.Default
    private Boolean nullable = true;
}
