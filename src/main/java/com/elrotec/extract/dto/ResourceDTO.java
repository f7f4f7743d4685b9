package com.elrotec.extract.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Filter of the business view of resources.
 */
@Data
public class ResourceDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String businessId;
    private String status;
}
