package com.elrotec.extract.domain.datasource;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * Holds optional settings for a data source: a schema name, an array of table types and a
 * free-form map of extra parameters. schema and tableTypes carry both Jackson and fastjson2
 * annotations. equals, hashCode and toString cover all three properties and compare the array by
 * its contents.
 */
public class OptionalParams implements Serializable {
    private static final long serialVersionUID = -2L;

    @JsonProperty
    @JSONField
    private String schema;

    @JsonProperty
    @JSONField
    private String[] tableTypes;

    private Map<String, Object> extraParam;

    public String getSchema() {
        return schema;
    }

    public String[] getTableTypes() {
        return tableTypes;
    }

    public Map<String, Object> getExtraParam() {
        return extraParam;
    }

    @JsonProperty
    public void setSchema(String schema) {
        this.schema = schema;
    }

    @JsonProperty
    public void setTableTypes(String[] tableTypes) {
        this.tableTypes = tableTypes;
    }

    public void setExtraParam(Map<String, Object> extraParam) {
        this.extraParam = extraParam;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OptionalParams)) return false;
        final OptionalParams other = (OptionalParams) o;
        // Checking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to accept only its own type.
        if (!other.canEqual(this)) return false;
        final Object this$schema = this.getSchema();
        final Object other$schema = other.getSchema();
        if (this$schema == null ? other$schema != null : !this$schema.equals(other$schema))
            return false;
        // deepEquals compares element by element, so two separate arrays {"TABLE","VIEW"} are
        // equal and two nulls are equal. A null array and an empty array are not equal, and the
        // order of elements matters.
        if (!Arrays.deepEquals(this.getTableTypes(), other.getTableTypes()))
            return false;
        final Object this$extraParam = this.getExtraParam();
        final Object other$extraParam = other.getExtraParam();
        if (this$extraParam == null ? other$extraParam != null : !this$extraParam.equals(other$extraParam))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof OptionalParams;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $schema = this.getSchema();
        result = result * PRIME + ($schema == null ? 43 : $schema.hashCode());
        // deepHashCode(null) is 0, so with all three properties null the hash is
        // ((1*59+43)*59+0)*59+43 = 355105.
        result = result * PRIME + Arrays.deepHashCode(this.getTableTypes());
        final Object $extraParam = this.getExtraParam();
        result = result * PRIME + ($extraParam == null ? 43 : $extraParam.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // deepToString prints the array contents, such as [TABLE, VIEW], instead of an array
        // identity string.
        return "OptionalParams(schema=" + this.getSchema() + ", tableTypes=" + Arrays.deepToString(this.getTableTypes()) + ", extraParam=" + this.getExtraParam() + ")";
    }
}
