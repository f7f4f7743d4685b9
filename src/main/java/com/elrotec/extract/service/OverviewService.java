/*
 * Gathers dashboard counts into one Overview object. total() makes nine separate OverviewMapper
 * calls, one for each Overview field, and returns the filled object.
 */
package com.elrotec.extract.service;

import com.elrotec.extract.domain.Overview;
import com.elrotec.extract.mapper.OverviewMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OverviewService {

    private static final Logger logger = LoggerFactory.getLogger(OverviewService.class);

    @Autowired
    OverviewMapper overviewMapper;

    /**
     * Nothing is cached, so every call repeats all nine mapper calls.
     */
    public Overview total() {
        Overview overview = new Overview();
        overview.setTotalBusiness(overviewMapper.totalBusiness());
        overview.setTotalDs(overviewMapper.totalDs());
        overview.setTotalDC3Driver(overviewMapper.totalDC3Driver());
        overview.setTotalDC3Profile(overviewMapper.totalDC3Profile());
        overview.setTotalDC3Device(overviewMapper.totalDC3Device());
        overview.setTotalManualTable(overviewMapper.totalManualTable());
        overview.setTotalManualData(overviewMapper.totalManualData());
        overview.setTotalRes(overviewMapper.totalRes());
        overview.setTotalResData(overviewMapper.totalResData());
        return overview;
    }


}
