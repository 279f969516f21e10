/*
 * Checks that a Duration built from a "count:UNIT" expression resolves through toDate to that many
 * units after the current time, and that malformed expressions throw instead. The expected instant
 * is computed by adding the same three units with commons-lang DateUtils to clocks read just
 * before and just after toDate.
 */
package com.taobao.tbbpm.define.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;

public class DurationTest {

    @Test
    public void everyUnitMovesFromNow() {
        String[] units = { Duration.SECOND, Duration.MINUTE, Duration.HOUR, Duration.DAY, Duration.WEEK,
                Duration.MONTH, Duration.YEAR };
        for (String unit : units) {
            Date before = new Date();
            Date at = new Duration("3:" + unit).toDate();
            Date after = new Date();
            // Duration reads the clock between the two readings, so its result must lie within
            // [before + 3 units, after + 3 units], with both ends inclusive through the negated
            // before and after checks.
            assertTrue(unit, !at.before(add(before, unit)) && !at.after(add(after, unit)));
        }
    }

    private static Date add(Date d, String unit) {
        if (unit.equals(Duration.SECOND)) return DateUtils.addSeconds(d, 3);
        if (unit.equals(Duration.MINUTE)) return DateUtils.addMinutes(d, 3);
        if (unit.equals(Duration.HOUR)) return DateUtils.addHours(d, 3);
        if (unit.equals(Duration.DAY)) return DateUtils.addDays(d, 3);
        if (unit.equals(Duration.WEEK)) return DateUtils.addWeeks(d, 3);
        if (unit.equals(Duration.MONTH)) return DateUtils.addMonths(d, 3);
        // Any unit not matched above falls through to years.
        return DateUtils.addYears(d, 3);
    }

    /** The expressions UserTaskNode reports as a dueTime configure error. */
    @Test
    public void badExpressionsThrow() {
        for (String expr : new String[] { null, "3", "three:DAY", "3:day", "3:FORTNIGHT" }) {
            try {
                new Duration(expr).toDate();
                fail(expr);
            } catch (RuntimeException expected) {
            }
        }
    }
}
