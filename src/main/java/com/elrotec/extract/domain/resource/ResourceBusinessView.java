/*
 * Serializable bean holding one resource's business, data-source, job and collection-statistics
 * fields; Lombok @Data generates the accessors, equals, hashCode and toString from them.
 */
package com.elrotec.extract.domain.resource;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ResourceBusinessView implements Serializable {

    /**
     * Fixed serialization version: changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1358630908878339759L;

    private String id;

    private String name;

    private String businessId;

    private String business_name;

    private String connect_type;

    private String connect_type_name;

    private String num;

    private String create_user;

    /**
     * create_time and update_time each have a *_str companion that this class never derives from
     * the Date, so a caller must set both.
     */
    private Date create_time;

    private String create_time_str;

    private Date update_time;

    private String update_time_str;

    private String status;

    private String status_name;

    private String ds_id;

    private String ds_name;

    private String ds_type;

    private String jobId;

    private String jobStatus;

    private String storage_type;

    private String origin_type;

    private String remark;

    private String table_name;

    private String cache_table;

    private String first_type;

    private String dataMode;

    private String capacity;

    private String collect_duration;

    private String collect_avg_flow;

    private String collect_data_cnt;

    private Date trigger_time;

    private Date end_time;

}
