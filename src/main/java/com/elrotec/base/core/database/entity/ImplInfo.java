package com.elrotec.base.core.database.entity;

/**
 * Product name and version of the cache engine.
 */
public record ImplInfo(String productName, String productVersion) {
}
