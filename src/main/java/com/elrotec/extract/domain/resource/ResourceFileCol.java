/*
 * Serializable Lombok bean that maps one file column to a resource column; chain accessors make
 * its setters return this, so values can be set fluently.
 */
package com.elrotec.extract.domain.resource;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ResourceFileCol implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long res_id;
    private String file_id;
    private String col;
    private Long res_col_id;
    private String res_col;
    private String res_col_name;
    private Date create_time;
}
