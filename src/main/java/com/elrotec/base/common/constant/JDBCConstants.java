package com.elrotec.base.common.constant;

import java.util.Properties;

public class JDBCConstants {

    /**
     * Driver properties every source connection starts from: the MySQL and MariaDB drivers may not
     * read local files for the server nor deserialize objects it sends.
     */
    public static final Properties CVEOverrides = new Properties();

    static {
        CVEOverrides.setProperty("allowLoadLocalInfile", "false");
        CVEOverrides.setProperty("allowLocalInfile", "false");
        CVEOverrides.setProperty("allowUrlInLocalInfile", "false");
        CVEOverrides.setProperty("autoDeserialize", "false");
    }
}
