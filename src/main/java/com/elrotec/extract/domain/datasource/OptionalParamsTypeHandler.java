/*
 * Lets MyBatis store an OptionalParams as JSON text in a LONGVARCHAR column. On write the object
 * is serialized with fastjson2, and each of the three read paths parses the column string back
 * through extractParam. BaseTypeHandler calls setNonNullParameter only for non-null values and
 * handles null parameters itself.
 */
package com.elrotec.extract.domain.datasource;

import com.alibaba.fastjson2.JSON;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;

@MappedJdbcTypes(JdbcType.LONGVARCHAR)
public class OptionalParamsTypeHandler extends BaseTypeHandler<OptionalParams> {

    /**
     * All three read overrides share this method, so a value read by column name, by column index
     * or from a callable statement is parsed the same way.
     */
    static OptionalParams extractParam(String json) {
        return JSON.parseObject(json, OptionalParams.class);
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int parameterIndex, OptionalParams parameter,
                                    JdbcType jdbcType) throws SQLException {
        ps.setString(parameterIndex, JSON.toJSONString(parameter));
    }

    @Override
    public OptionalParams getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
        return extractParam(resultSet.getString(columnName));
    }

    @Override
    public OptionalParams getNullableResult(ResultSet resultSet, int columnIndex) throws SQLException {
        return extractParam(resultSet.getString(columnIndex));
    }

    @Override
    public OptionalParams getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        return extractParam(callableStatement.getString(columnIndex));
    }
}
