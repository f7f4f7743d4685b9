/*
 * MyBatis mapper for data source records, offering the supported-type list, query by example,
 * fetch by id, insert, delete and update; every argument is bound with @Param, so the mapped
 * statements refer to it as example, id or datasource.
 */
package com.elrotec.extract.mapper;

import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.SupportedDataSource;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataSourceMapper {

    List<SupportedDataSource> getAllSupported();

    List<DataSource> selectDataSource(@Param("example") DataSource example);

    DataSource getDataSourceById(@Param("id") Long id);

    int insertDataSource(@Param("datasource") DataSource datasource);

    int delDataSource(@Param("id") Long id);

    int updateDataSource(@Param("datasource") DataSource datasource);
}
