package com.elrotec.base.utils.id;

/**
 * Ids of new rows and batches.
 */
public class IdUtil {

    /** A unique positive long (snowflake) */
    public static Long getIdLong() {
        return cn.hutool.core.util.IdUtil.getSnowflakeNextId();
    }

    /** A random UUID without dashes */
    public static String fastSimpleUUID() {
        return cn.hutool.core.util.IdUtil.fastSimpleUUID();
    }
}
