package com.elrotec.common.core.domain;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Entity base: who created or last changed a row, when, and a free remark.
 */
@Data
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String createBy;
    private Date createTime;
    private String updateBy;
    private Date updateTime;
    private String remark;
}
