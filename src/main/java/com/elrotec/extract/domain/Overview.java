/*
 * Holds nine integer totals for a summary view. Each total is written through its own setter and
 * read through its own getter, and no code links one total to another. The getters and setters are
 * listed in a different order from the fields, so look a counter up by its name rather than by its
 * position.
 */
package com.elrotec.extract.domain;

import com.elrotec.common.core.domain.BaseEntity;

public class Overview extends BaseEntity {
    /**
     * Every counter is a primitive int, so a total that was never set reads as 0 and can never be
     * null; an unset count cannot be told apart from a real zero.
     */
    private int totalBusiness;//业务数量
    private int totalDs;//数据源数量
    private int totalRes;//总血缘表数量
    private int totalResData;//dataservice
    private int totalDC3Driver;//dc3postdriver
    private int totalDC3Profile;//dc3profile
    private int totalDC3Device;//dc3device
    private int totalManualTable;//manualtable
    private int totalManualData;//manualdatainfo


    public int getTotalRes() {
        return totalRes;
    }

    /**
     * No setter rejects negative values or checks one total against another, so the totals agree
     * with each other only if the caller fills them that way.
     */
    public void setTotalRes(int totalRes) {
        this.totalRes = totalRes;
    }

    public int getTotalResData() {
        return totalResData;
    }

    public void setTotalResData(int totalResData) {
        this.totalResData = totalResData;
    }

    public int getTotalManualTable() {
        return totalManualTable;
    }

    public void setTotalManualTable(int totalManualTable) {
        this.totalManualTable = totalManualTable;
    }

    public int getTotalManualData() {
        return totalManualData;
    }

    public void setTotalManualData(int totalManualData) {
        this.totalManualData = totalManualData;
    }

    public int getTotalDC3Profile() {
        return totalDC3Profile;
    }

    public void setTotalDC3Profile(int totalDC3Profile) {
        this.totalDC3Profile = totalDC3Profile;
    }

    public int getTotalDC3Device() {
        return totalDC3Device;
    }

    public void setTotalDC3Device(int totalDC3Device) {
        this.totalDC3Device = totalDC3Device;
    }

    public int getTotalDC3Driver() {
        return totalDC3Driver;
    }

    public void setTotalDC3Driver(int totalDC3Driver) {
        this.totalDC3Driver = totalDC3Driver;
    }

    public int getTotalBusiness() {
        return totalBusiness;
    }

    public void setTotalBusiness(int totalBusiness) {
        this.totalBusiness = totalBusiness;
    }

    public int getTotalDs() {
        return totalDs;
    }

    public void setTotalDs(int totalDs) {
        this.totalDs = totalDs;
    }
}
