/*
 * Formats chat timestamps for display: a relative label for a message time, whether a time header
 * appears between two messages, and a minutes-seconds label for voice length.
 * getTimeStringAutoShort2 compares calendar fields of now and of the source time and picks, in
 * order, "刚刚" or HH:mm for today, then yesterday, the day before, a weekday name within 168 hours,
 * and otherwise a full date.
 */
package com.beltetor.cp.chat.util

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class HyChatTimeUtils {

  companion object {

    fun millis2String(timestamp: Long, pattern: String) = HyCommonUtil.Time.millis2String(timestamp, pattern)


    /**
     * 自动使用年月日 时分、昨天、前天、周二周三、年月日
     */
    fun getTimeStringAutoShort2(srcDate: Long, mustIncludeTime: Boolean = true): String {
      // Stays empty and is returned as-is if anything below throws.
      var result: String = ""
      try {
        val curDateCal = GregorianCalendar()
        curDateCal.time = Date()
        val yearNow = curDateCal[Calendar.YEAR]
        val monthNow = curDateCal[Calendar.MONTH] + 1//0-11
        val dayNow = curDateCal[Calendar.DAY_OF_MONTH]

        //这里昨天和今天显示时间还得加时间
        val curDateCal2 = GregorianCalendar()
        curDateCal2.time = Date(srcDate)
        val year2Now = curDateCal2[Calendar.YEAR]
        val month2Now = curDateCal2[Calendar.MONTH] + 1//0-11
        val day2Now = curDateCal2[Calendar.DAY_OF_MONTH]
        // Suffix for labels other than today; today always shows HH:mm whatever mustIncludeTime
        // says.
        val sfx = if (!mustIncludeTime) "" else " " + millis2String(srcDate, "HH:mm")

        //离当前的时间
        if (yearNow == year2Now) {
          // Negative for future times, so a future time on today's date shows "刚刚".
          val diff = curDateCal.timeInMillis - curDateCal2.timeInMillis
          if (monthNow == month2Now && dayNow == day2Now) {
            result = if (diff < 1 * 60 * 1000) {//分钟内
              "刚刚"
            } else {
              millis2String(srcDate, "HH:mm")
            }
          } else {
            // Reached only within the same year, so a Dec 31 message seen on Jan 1 falls to the
            // full-date branch rather than "昨天".
            val yesterday = GregorianCalendar()
            yesterday.add(Calendar.DATE, -1)
            val beforeYesterday = GregorianCalendar()
            beforeYesterday.add(Calendar.DATE, -2)
            result = when {
              //分别识别昨天、前天、周几、具体日期
              month2Now == yesterday.get(Calendar.MONTH) + 1 && day2Now == yesterday.get(Calendar.DATE) -> "昨天$sfx"
              month2Now == beforeYesterday.get(Calendar.MONTH) + 1 && day2Now == beforeYesterday.get(Calendar.DATE) -> "前天$sfx"
              // 168 hours is 7 days; DAY_OF_WEEK runs 1 (Sunday) to 7, so minus 1 indexes the
              // array.
              diff / 3600000 < 168 -> arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[curDateCal2[Calendar.DAY_OF_WEEK] - 1] + sfx
              else -> "${millis2String(srcDate, "yyyy/M/d")}$sfx"
            }
          }
        } else {
          result = "${millis2String(srcDate, "yyyy/M/d")}$sfx"
        }
      } catch (e: Exception) {
        System.err.println("【DEBUG-getTimeStringAutoShort】计算出错：${e.message} 【NO】")
      }
      return result
    }


    //上次消息的时间和当前时间的差值大于5分钟则显示
    fun showChatTime(time: Long, lastMsgTime: Long?): Boolean {
      // A null previous time always shows the header; otherwise a gap of 300000 ms (5 minutes) or
      // more does.
      return if (lastMsgTime == null) true
      else time - lastMsgTime >= 300000
    }

    //根据语音时长获取字符串 10" 1'20"
    fun getVoiceDuration(duration: Int?): String {
      // Null gives 1'00"; 80 gives 1'20", 45 gives 45", and seconds are not zero-padded, so 65
      // gives 1'5".
      return if (duration == null) "1'00\"" else {
        val s = duration % 60
        val m = duration / 60
        if (m == 0) "$s\"" else "$m'$s\""
      }
    }
  }
}
