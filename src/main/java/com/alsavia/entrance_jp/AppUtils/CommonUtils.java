package com.alsavia.entrance_jp.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavia.entrance_jp.Home.ExpiredUserDialog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * True while the stored expiry_date ("yyyy-MM-dd") is today or later. A past, missing or
     * unparsable date shows ExpiredUserDialog and gives false.
     */
    public static boolean checkUserExpiry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
        Date expiry = parse(sp.getString("expiry_date", null), "yyyy-MM-dd");
        Date today = parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "yyyy-MM-dd");
        if (expiry != null && !expiry.before(today)) {
            return true;
        }
        new ExpiredUserDialog(context).show();
        return false;
    }

    /**
     * Milliseconds from start to end, both "yyyy-MM-dd HH:mm:ss" in local time; 0 when either
     * cannot be read.
     */
    public static long getDifference(String start, String end) {
        Date startDate = parse(start, "yyyy-MM-dd HH:mm:ss");
        Date endDate = parse(end, "yyyy-MM-dd HH:mm:ss");
        if (startDate == null || endDate == null) {
            return 0;
        }
        return endDate.getTime() - startDate.getTime();
    }

    /**
     * Milliseconds from start ("yyyy-MM-dd HH:mm:ss", local time) to now; 0 when it cannot be read.
     */
    public static long getTimeToCurrTime(String start) {
        Date startDate = parse(start, "yyyy-MM-dd HH:mm:ss");
        if (startDate == null) {
            return 0;
        }
        return System.currentTimeMillis() - startDate.getTime();
    }

    // Null unless the whole text matches the pattern.
    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return position.getIndex() == text.length() ? date : null;
    }
}
