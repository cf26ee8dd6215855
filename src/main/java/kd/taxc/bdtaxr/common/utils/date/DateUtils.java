package kd.taxc.bdtaxr.common.utils.date;

import java.util.Date;

/**
 * The date helpers of the base tax module; they hand on to kd.taxc.common.util.DateUtils.
 */
public class DateUtils {

    public static Date[] getIntersectionDate(Date start1, Date end1, Date start2, Date end2) {
        return kd.taxc.common.util.DateUtils.getIntersectionDate(start1, end1, start2, end2);
    }
}
