package com.elrotec.base.core.database;

import java.util.Map;

/**
 * How DataX reaches the cache engine: connector name (writer prefix), JDBC address, credentials and
 * extra settings such as DataXExtraParams.
 */
public record MetaDataInfo(String connectorName, String address, String username, String password,
                           Map<String, Object> extra) {
}
