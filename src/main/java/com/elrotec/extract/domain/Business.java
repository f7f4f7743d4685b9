package com.elrotec.extract.domain;

import com.elrotec.common.core.domain.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A business group; resources are filed under one by their category.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Business extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private Integer parentId;
}
