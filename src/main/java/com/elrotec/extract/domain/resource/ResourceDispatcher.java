/*
 * Serializable bean holding one resource's dispatch settings and run statistics. Lombok generates
 * accessors, equals, hashCode and toString, and chain accessors make every setter return this. Two
 * setters are hand-written so that jobId and additionCol are stored trimmed, and two helpers
 * expose nullable ids as Optional.
 */
package com.elrotec.extract.domain.resource;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ResourceDispatcher implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long resId;

    /**
     * @deprecated 停用
     */
    @Deprecated
    private String rate;
    private String crontab;
    private String startTime;
    private String endTime;
    private String avgFlow;
    private String avgSpeed;
    private Long totalRecord;
    private String totalFailed;
    private String additionCol;
    /**
     * 此附加字段即将废弃
     */
    @Deprecated(forRemoval = true)
    private String additionValue;
    private Date createTime;
    private String jobId;
    private Long procCode;
    private Long scheduleId;
    private String job_status;

    /**
     * Gives Optional.empty() when procCode is null, so callers need no null check;
     * tryGetScheduleId works the same way.
     */
    public Optional<Long> tryGetProcCode() {
        return Optional.ofNullable(procCode);
    }

    public Optional<Long> tryGetScheduleId() {
        return Optional.ofNullable(scheduleId);
    }

    public ResourceDispatcher setAdditionCol(String additionCol) {
        // Null stays null so that trim is never called on it; " 12 " is stored as "12".
        this.additionCol = Objects.isNull(additionCol) ? null : additionCol.trim();
        return this;
    }

    public ResourceDispatcher setJobId(String jobId) {
        this.jobId = Objects.isNull(jobId) ? null : jobId.trim();
        return this;
    }
}
