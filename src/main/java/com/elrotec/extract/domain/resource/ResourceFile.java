/*
 * Serializable Lombok bean for one file entry of a resource, with @Data generating accessors,
 * equals, hashCode and toString.
 */
package com.elrotec.extract.domain.resource;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class ResourceFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String file_id;
    private String file_name;
    private String sheet_name;
    private String param;
    private String url;
    private Long res_id;
    private Date create_time;
    private String zq;
    /**
     * Column mappings for this file, as ResourceFileCol entries.
     */
    private List<ResourceFileCol> colMappingList;
}
