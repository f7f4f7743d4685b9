/*
 * Thin service over BusinessMapper that passes queries through and turns write counts into
 * booleans, true only when at least one row was affected.
 */
package com.elrotec.extract.service;

import com.google.common.collect.Lists;
import com.elrotec.extract.domain.Business;
import com.elrotec.extract.mapper.BusinessMapper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BusinessService {

    private static final Logger logger = LoggerFactory.getLogger(BusinessService.class);

    @Autowired
    private BusinessMapper businessMapper;

    public List<Map> queryBusiness(Business business) {
        return businessMapper.queryBusiness(business);
    }

    /**
     * A zero count returns false rather than throwing, so callers must check the result.
     */
    public boolean addBusiness(Business business) {
        if (businessMapper.addBusiness(business) > 0) {
            return true;
        }
        return false;
    }

    public boolean updateBusiness(Business business) {
        if (businessMapper.updateBusiness(business) > 0) {
            return true;
        }
        return false;
    }

    public boolean delBusiness(Integer id) {
        if (businessMapper.delBusiness(id) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Takes an id; a null mapper result is replaced by an empty list, so callers can iterate
     * without a null check.
     */
    public List<Business> selectBusinessById(Integer business) {
        List<Business> list = businessMapper.selectBusinessById(business);
        list = list == null ? Lists.newArrayList():list;
        return list;
    }
}
