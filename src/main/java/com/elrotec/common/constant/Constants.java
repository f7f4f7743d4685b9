package com.elrotec.common.constant;

/**
 * Shared constants.
 */
public class Constants {

    /** Prefix of every resource cache table, e.g. P_db_123 */
    public static final String CACHE_TABLE_RES_PREFIX = "P";

    /** Key of a file source's column mode in its extra params */
    public static final String DS_PLUGIN_PARAM_COL_MODE = "colMode";

    /** Column names come from the first row */
    public static final String DS_PLUGIN_PARAM_COL_MODE_FIRST_ROW = "1";

    /** Columns are named col1, col2, ... and every row is data */
    public static final String DS_PLUGIN_PARAM_COL_MODE_AUTO = "0";
}
