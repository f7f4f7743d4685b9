/*
 * MyBatis type handler that stores any Serializable as JSON text with fastjson2 and parses it back
 * on read. The three read overloads take the same steps and differ only in where the string comes
 * from.
 */
package com.elrotec.extract.utils;

import com.alibaba.fastjson2.JSON;
import com.elrotec.common.utils.StringUtils;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * Writes Serializable values as JSON text into VARCHAR columns. Reads parse the text back: an
 * object gives a JSONObject, a list a JSONArray, and a string, number or boolean that value.
 */
@MappedJdbcTypes(JdbcType.VARCHAR)
@MappedTypes(Serializable.class)
public class JsonHandler extends BaseTypeHandler<Serializable> {
    private static final String DELIM = ",";

    /**
     * BaseTypeHandler deals with null parameters itself, so only non-null values reach this
     * method.
     */
    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int parameterIndex, Serializable maps, JdbcType jdbcType)
            throws SQLException {
        String value = JSON.toJSONString(maps);

        preparedStatement.setString(parameterIndex, value);
    }
    //根据列名称取数据库的值
    @Override
    public Serializable getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
        String value = resultSet.getString(columnName);
        // The column text goes through StringUtils.bvl with "" as its second argument before
        // parsing. The cast relies on the parsed JSONObject, JSONArray, string, number or boolean
        // being Serializable.
        return (Serializable) JSON.parse(StringUtils.bvl(value,""));
    }
    //根据列索引取值
    @Override
    public Serializable getNullableResult(ResultSet resultSet, int columnIndex) throws SQLException {
        String value = resultSet.getString(columnIndex);
        return (Serializable) JSON.parse(StringUtils.bvl(value,""));
    }
    //执行存储过程的时候使用的方法
    @Override
    public Serializable getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        String value = callableStatement.getString(columnIndex);
        return (Serializable) JSON.parse(StringUtils.bvl(value,""));
    }
}
