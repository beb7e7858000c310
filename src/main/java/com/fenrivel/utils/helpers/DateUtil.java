/*
 * Formats the current date and time, computes a timestamp five minutes ahead, parses a date from a
 * dash-separated log name and turns milliseconds into a minutes:seconds string. Each method makes
 * its own SimpleDateFormat using the device's default locale and time zone.
 */
package com.fenrivel.utils.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    public static String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        return sdf.format(new Date());
    }

    public static String getCurrentTime(){
        Date now = Calendar.getInstance().getTime();
        // HH gives 24-hour time, and the a pattern appends the AM/PM marker after it.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
        return df.format(now);
    }

    // Returns the time five minutes from now, in milliseconds
    public static long getFiveMinutesFromNow() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(calendar.getTime());

        calendar.add(Calendar.MINUTE, 5);

        Date newDate = calendar.getTime();

        // Milliseconds since the epoch.
        return newDate.getTime();
    }

    public static Date logToDate(String logDate) {
        // The second dash-separated part must be in dd.MM.yy form; a name without a dash throws
        // ArrayIndexOutOfBoundsException.
        String[] split = logDate.split("-");

        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

        try {
            date = dateFormat.parse(split[1]);
        } catch (ParseException e) {
            // On a parse failure the current date set above is returned.
            e.printStackTrace();
        }

        return date;
    }

    public static String msToTimer(long millis) {
        // Minutes are taken within the hour and seconds within the minute, so 3,725,000 ms (62 min
        // 5 s) shows "02:05" and whole hours are dropped.
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }
}
