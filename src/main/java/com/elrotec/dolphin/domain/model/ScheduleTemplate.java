/*
 * Cron schedule request for a process definition; ScheduleCron fixes its validity window when it
 * is constructed.
 */
package com.elrotec.dolphin.domain.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lombok.Data;

/**
 * A cron schedule for a process definition.
 */
@Data
public class ScheduleTemplate implements Serializable {
    private Long processDefinitionCode;
    private ScheduleCron schedule;

    /** crontab, valid from now for a hundred years */
    @Data
    public static class ScheduleCron implements Serializable {
        private String startTime;
        private String endTime;
        private String crontab;
        private String timezoneId = "Asia/Shanghai";

        /**
         * Start is now and end is the same moment a hundred years later, both formatted as
         * yyyy-MM-dd HH:mm:ss in the JVM's default zone, while timezoneId stays Asia/Shanghai.
         */
        public ScheduleCron(String crontab) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 100);
            this.crontab = crontab;
            this.startTime = fmt.format(new Date());
            this.endTime = fmt.format(end.getTime());
        }
    }
}
