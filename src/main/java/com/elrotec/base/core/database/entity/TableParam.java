/*
 * Holds the definition that createTable reads. Builder writes directly into a single TableParam,
 * and build returns that same object, so builder calls made after build still change it.
 */
package com.elrotec.base.core.database.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What createTable builds: name, columns, generated columns and table options.
 */
public class TableParam {
    private String tableName;
    private List<ColInfo> cols;
    /**
     * Insertion order sets the order in which generated columns appear in CREATE TABLE; naming a
     * column twice keeps its first position with the later type.
     */
    private final Map<String, GeneratedColTypes> generated = new LinkedHashMap<>();
    /**
     * Null means the table gets no options.
     */
    private Map<String, ?> props;

    public static Builder builder() {
        return new Builder();
    }

    public String getTableName() {
        return tableName;
    }

    public List<ColInfo> getCols() {
        return cols;
    }

    public Map<String, GeneratedColTypes> getGenerated() {
        return generated;
    }

    public Map<String, ?> getProps() {
        return props;
    }

    public static class Builder {
        private final TableParam param = new TableParam();

        public Builder tableName(String tableName) {
            param.tableName = tableName;
            return this;
        }

        public Builder cols(List<ColInfo> cols) {
            param.cols = cols;
            return this;
        }

        public Builder generate(String name, GeneratedColTypes type) {
            param.generated.put(name, type);
            return this;
        }

        public Builder setProps(Map<String, ?> props) {
            param.props = props;
            return this;
        }

        public TableParam build() {
            return param;
        }
    }
}
