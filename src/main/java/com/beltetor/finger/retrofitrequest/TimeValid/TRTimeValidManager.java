/*
 * Compares an RFC 1123-style server date string with the device clock and reports when the server
 * runs ahead by too much. validTime parses the string and stores the server-minus-client offset in
 * delta for getDelta. It calls the registered ITRTimeValidResult when that offset reaches
 * validTimeRange. validTimeRange is static and shared by all callers, five minutes unless
 * setValidTimeRange changes it.
 */
package com.beltetor.finger.retrofitrequest.TimeValid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TRTimeValidManager {

    /**
     * Overwritten by every validTime call, including with 0 when the header is missing or
     * unparsable.
     */
    private long delta = 0;

    public long getDelta() {
        return delta;
    }

    private ITRTimeValidResult validResult;

    public ITRTimeValidResult getValidResult() {
        return validResult;
    }

    public void setValidResult(ITRTimeValidResult validResult) {
        this.validResult = validResult;
    }

    public static long getValidTimeRange() {
        return validTimeRange;
    }

    public static void setValidTimeRange(long validTimeRange) {
        TRTimeValidManager.validTimeRange = validTimeRange;
    }

    /**
     * 设定客户端的有效时间范围，一旦超过这个范围，则触发错误回调
     */
    private static long validTimeRange = 5 * 60 * 1000;

    private static TRTimeValidManager instance;

    private TRTimeValidManager() {

    }


    /**
     * Lazily creates the instance on first use with no synchronization.
     */
    public static TRTimeValidManager getInstance() {
        if (instance == null) {
            instance = new TRTimeValidManager();
        }
        return instance;
    }

    public interface ITRTimeValidResult {
        void errorForLocalTime(long delta);
    }

    /**
     * @param headTime
     * @return 客户端时间是否在有效范围内
     */
    public boolean validTime(String headTime) {
        boolean result = false;
        long clientRealTime = System.currentTimeMillis();
        long offsetTime = 0;
        // A null or unparsable header leaves the offset at 0, which passes the check below.
        if (headTime != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                Date date = simpleDateFormat.parse(headTime);
                long serverTime = date.getTime();
                // Positive when the server is ahead of the device clock, negative when the device
                // is ahead.
                offsetTime = serverTime - System.currentTimeMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a positive offset of at least validTimeRange fails; for example 400000 ms against
        // the default 300000 ms returns false and calls errorForLocalTime(400000), while any
        // negative offset passes.
        if (offsetTime < getValidTimeRange()) {
            result = true;
        }
        delta = offsetTime;
        if (!result) {
            if (getValidResult() != null) {
                getValidResult().errorForLocalTime(offsetTime);
            }
        }
        return result;
    }

}
