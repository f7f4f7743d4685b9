/*
 * MyBatis mapper for alias records; AliasService treats an affected count above zero as success
 * for add, update and delete.
 */
package com.elrotec.extract.mapper;

import com.elrotec.extract.domain.datasource.Alias;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AliasMapper {

    List<Alias> queryAlias(Alias alias);

    int addAlias(Alias alias);

    int updateAlias(Alias alias);

    int delAlias(Alias alias);
}
