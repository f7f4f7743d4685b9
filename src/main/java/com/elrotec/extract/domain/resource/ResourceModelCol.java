/*
 * Column name and type of a resource's model or preprocessing table, linked by resId.
 */
package com.elrotec.extract.domain.resource;

import java.io.Serializable;

import lombok.Data;

/**
 * 模型表和预处理表的字段
 */
@Data
public class ResourceModelCol implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long resId;
    private String col;
    private String type;
}
