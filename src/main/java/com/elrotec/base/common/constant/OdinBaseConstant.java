package com.elrotec.base.common.constant;

public class OdinBaseConstant {

    /** Data source id of a resource read from an uploaded file */
    public static final Long DS_ID_LOCAL_FILE = -1L;
}
