/*
 * Stores the first calendar day on which isFirstDay runs in preferences. Each later call reports
 * whether today is still that day, as the string "1" or "0". Days are compared as text formatted
 * as year-month-day in the device's default time zone and locale.
 */
package com.beltetor.cp.utils;

import android.text.TextUtils;

import com.beltetor.finger.businessthinutil.PrefUtils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsSensorsData {


    public static final String FIRST_DAY = "first_day";

    interface Judge {
        String TRUE = "1";
        String FALSE = "0";
    }




    public static String isFirstDay() {
        String firstDay = PrefUtils.getString(FIRST_DAY, "");
        if (TextUtils.isEmpty(firstDay)) {
            firstDay = dateFormatStringYmd(new Date());
            PrefUtils.setString(FIRST_DAY, firstDay);
        }
        // Suppose the first call stores today's text. A call on a later date formats a different
        // string and gets "0". Any call on the stored date gets "1".
        return firstDay.equals(dateFormatStringYmd(new Date())) ? Judge.TRUE : Judge.FALSE;
    }

    public static String dateFormatStringYmd(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }





}
