package com.dorledex.bookmarklet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {
    /** The current time as digits that sort by time, for unique file names. */
    public static String getTimeStampForKey() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
