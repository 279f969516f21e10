/*
 * Holds a count and a time unit, built directly or parsed from "value:UNIT" text. toDate adds that
 * amount to the current time, so the result depends on when it is called.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.util.ParamChecker;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 时间表达式，例如 value=1 unit=DAY 1天
 */
public class Duration implements Serializable {

    private static final long serialVersionUID = -873518968154336565L;
    private static final String SPLIT = ":";

    public final static String DAY = "DAY";
    public final static String MONTH = "MONTH";
    public final static String YEAR = "YEAR";
    public final static String HOUR = "HOUR";
    public final static String MINUTE = "MINUTE";
    public final static String SECOND = "SECOND";
    public final static String WEEK = "WEEK";

    //持续时间值
    private int value;
    //持续时间单位
    private String unit;

    public Duration(int value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Splits on the colon, so "11:MONTH" gives value 11 and unit MONTH. Text without a colon fails
     * on parts[1], and a non-integer value makes parseInt throw.
     */
    public Duration(String durationExpr) {
        ParamChecker.notNull(durationExpr, "时间表达式不能为空");
        String[] parts = durationExpr.split(Duration.SPLIT);
        this.value = Integer.parseInt(parts[0]);
        this.unit = parts[1];
    }

    /**
     * Units are compared case-sensitively against the constants above, so "day" reaches the
     * unsupported-unit exception. A negative value moves the date into the past. Month and year
     * additions use DateUtils calendar arithmetic, not a fixed number of days.
     */
    public Date toDate() {
        if (this.unit == null) {
            throw new RuntimeException("unit cannot be null");
        }

        if (this.unit.equals(SECOND)) {
            return DateUtils.addSeconds(new Date(), value);
        } else if (this.unit.equals(MINUTE)) {
            return DateUtils.addMinutes(new Date(), value);
        } else if (this.unit.equals(HOUR)) {
            return DateUtils.addHours(new Date(), value);
        } else if (this.unit.equals(DAY)) {
            return DateUtils.addDays(new Date(), value);
        } else if (this.unit.equals(MONTH)) {
            return DateUtils.addMonths(new Date(), value);
        } else if (this.unit.equals(YEAR)) {
            return DateUtils.addYears(new Date(), value);
        } else if (this.unit.equals(WEEK)) {
            return DateUtils.addWeeks(new Date(), value);
        }

        throw new RuntimeException("this unit is not be support");
    }

    public static void main(String[] args) {
        System.out.println(new Duration("11:MONTH").toDate());
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
