/*
 * MyBatis mapper for business records: queryBusiness returns untyped row maps, selectBusinessById
 * returns entities, and BusinessService compares each write's int count with zero.
 */
package com.elrotec.extract.mapper;

import com.elrotec.extract.domain.Business;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BusinessMapper {
    List<Map> queryBusiness(Business business);

    int addBusiness(Business business);

    int updateBusiness(Business business);

    int delBusiness(Integer id);

    List<Business> selectBusinessById(Integer id);

}
