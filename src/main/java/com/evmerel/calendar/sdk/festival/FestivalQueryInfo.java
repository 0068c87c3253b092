package com.evmerel.calendar.sdk.festival;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FestivalQueryInfo {
    public String start;
    public String end;
    public String areaCode;
    public String area;
    public String language;

    /**
     * Output is yyyyMMdd, the form start and end need for both the database range and the remote
     * integer comparison.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static String formatDate(long millis) {
        return sdf.format(new Date(millis));
    }

    @Override
    public String toString() {
        return "FestivalQueryInfo::" +
                " start:" + start +
                ",end:" + end +
                ",areaCode:" + areaCode +
                ",area:" + area +
                ",language:" + language;
    }
}
