/*
 * Holds the inputs of a festival query (an area code, a language string and a start and end time)
 * and maps each supported area code to a long name. Callers fill a Builder, whose create() checks
 * the period order, then the area through isFestivalOnlineArea, then the language, and returns
 * either a populated instance or null after logging the reason. isFestivalOnlineArea depends on
 * getAreaLongName returning a non-empty name, so the AreaCode constants and the name chain must be
 * kept in step.
 */
package com.evmerel.calendar.sdk.models;

import android.text.TextUtils;

import com.evmerel.calendar.sdk.VivoTime;

import java.util.Locale;

import vivo.util.VLog;

/**
 * The params for a festival query
 */
public class FestivalParams {

    /**
     * Log tag used by the Builder's error messages, since create() logs through the outer class's
     * TAG.
     */
    private static final String TAG = "FestivalParams";
    private String area;
    private VivoTime endDate;
    private String language;
    private VivoTime startDate;

    /**
     * Combination {@link AreaCode} abbreviation, return the full name of the area
     * @param area String, abbreviation of {@link AreaCode}
     * @return The full name of the area, e.g. "AU" --> "Australia", or an empty string for an unknown area
     */
    public static String getAreaLongName(String area) {
        // The empty string is the result for any code not matched below, including null: each
        // comparison calls equals on the constant, so a null area matches no branch and raises no
        // exception.
        String longName = "";
        if (AreaCode.INDIA.equals(area)) {
            longName = "india";
        } else if (AreaCode.INDONESIA.equals(area)) {
            longName = "Indonesia";
        } else if (AreaCode.VIETNAM.equals(area)) {
            longName = "Vietnam";
        } else if (AreaCode.THAILAND.equals(area)) {
            longName = "Thailand";
        } else if (AreaCode.MYANMAR.equals(area)) {
            longName = "Myanmar";
        } else if (AreaCode.MALAYSIA.equals(area)) {
            longName = "Malaysia";
        } else if (AreaCode.PHILIPPINES.equals(area)) {
            longName = "Philippines";
        } else if (AreaCode.SINGAPORE.equals(area)) {
            longName = "Singapore";
        } else if (AreaCode.LAOS.equals(area)) {
            longName = "Laos";
        } else if (AreaCode.CAMBODIA.equals(area)) {
            longName = "Cambodia";
        } else if (AreaCode.PAKISTAN.equals(area)) {
            longName = "Pakistan";
        } else if (AreaCode.HONGKONG.equals(area)) {
            longName = "HongKong";
        } else if (AreaCode.MACAO.equals(area)) {
            longName = "Macao";
        } else if (AreaCode.TAIWAN.equals(area)) {
            longName = "Taiwan";
        } else if (AreaCode.BENGAL.equals(area)) {
            longName = "Bengal";
        } else if (AreaCode.NEPAL.equals(area)) {
            longName = "Nepal";
        } else if (AreaCode.SRILANKA.equals(area)) {
            longName = "SriLanka";
        } else if (AreaCode.RUSSIA.equals(area)) {
            longName = "Russia";
        } else if (AreaCode.SWITZERLAND.equals(area)) {
            longName = "Switzerland";
        } else if (AreaCode.MAINLAND_CHINA.equals(area)) {
            // MAINLAND_CHINA uses the single-letter code "N", so "N" maps to "MainlandChina" while
            // "CN" matches nothing and yields an empty string.
            longName = "MainlandChina";
        } else if (AreaCode.AUSTRALIA.equals(area)) {
            longName = "Australia";
        } else if (AreaCode.UNITED_ARAB_EMIRATES.equals(area)) {
            longName = "UnitedArabEmirates";
        } else if (AreaCode.KAZAKHSTAN.equals(area)) {
            longName = "Kazakhstan";
        } else if (AreaCode.EGYPT.equals(area)) {
            longName = "Egypt";
        } else if (AreaCode.UKRAINE.equals(area)) {
            longName = "Ukraine";
        } else if (AreaCode.KENYA.equals(area)) {
            longName = "Kenya";
        } else if (AreaCode.MOROCCO.equals(area)) {
            longName = "Morocco";
        } else if (AreaCode.POLAND.equals(area)) {
            longName = "Poland";
        } else if (AreaCode.NIGERIA.equals(area)) {
            longName = "Nigeria";
        } else if (AreaCode.SAUDIARABIA.equals(area)) {
            longName = "SaudiArabia";
        } else if (AreaCode.JORDAN.equals(area)) {
            longName = "Jordan";
        } else if (AreaCode.SouthAfrica.equals(area)) {
            longName = "SouthAfrica";
        } else if (AreaCode.TURKEY.equals(area)) {
            longName = "Turkey";
        } else if (AreaCode.UZBEKISTAN.equals(area)) {
            longName = "Uzbekistan";
        } else if (AreaCode.TANZANIA.equals(area)) {
            longName = "Tanzania";
        } else if (AreaCode.LEBANON.equals(area)) {
            longName = "Lebanon";
        }

        return longName;
    }

    /**
     * Whether the area is supported to query festivals online
     * @param area String, abbreviation of {@link AreaCode}
     * @return true if the area is supported to query festivals online
     */
    public static boolean isFestivalOnlineArea(String area) {
        // Support is decided only by getAreaLongName giving a non-empty name: "AU" gives
        // "Australia" and true, while "US" or null give "" and false. A new area therefore needs
        // both an AreaCode constant and a branch in getAreaLongName.
        return !TextUtils.isEmpty(FestivalParams.getAreaLongName(area));
    }

    /**
     * Area codes supported by the festival query
     */
    public interface AreaCode {
        /**
         * Codes are compared by exact, case-sensitive equals, so "au" is not accepted as
         * AUSTRALIA.
         */
        String INDIA = "IN";
        String INDONESIA = "ID";
        String VIETNAM = "VN";
        String THAILAND = "TH";
        String MYANMAR = "MM";
        String MALAYSIA = "MY";
        String PHILIPPINES = "PH";
        String SINGAPORE = "SG";
        String LAOS = "LA";
        String CAMBODIA = "KH";
        String PAKISTAN = "PK";
        String HONGKONG = "HK";
        String MACAO = "MO";
        String TAIWAN = "TW";
        String BENGAL = "BD";
        String NEPAL = "NP";
        String SRILANKA = "LK";
        String RUSSIA = "RU";
        String SWITZERLAND = "CH";
        String MAINLAND_CHINA = "N";
        String AUSTRALIA = "AU";
        String UNITED_ARAB_EMIRATES = "AE";
        String KAZAKHSTAN = "KZ";
        String EGYPT = "EG";
        String UKRAINE = "UA";
        String KENYA = "KE";
        String MOROCCO = "MA";
        String POLAND = "PL";
        String NIGERIA = "NG";
        String SAUDIARABIA = "SA";
        String JORDAN = "JO";
        String SouthAfrica = "ZA";
        String TURKEY = "TR";
        String UZBEKISTAN = "UZ";
        String TANZANIA = "TZ";
        String LEBANON = "LB";
    }

    /**
     * Collects the query inputs with chainable setters and checks nothing until create() runs, so
     * a builder may hold invalid values until then.
     */
    public static class Builder {
        private String area;
        private VivoTime end;
        private Locale language;
        private VivoTime start;

        /**
         * Runs three checks in order and stops at the first failure, logging it and returning
         * null: the start must not be after the end, the area must have a long name, and the
         * language must be set. The start must be set before this is called, because
         * start.after(end) is invoked on it directly and a null start throws NullPointerException.
         */
        public FestivalParams create() {
            FestivalParams params;
            if (start.after(end)) {
                VLog.e(TAG, "start must be a date before end");
                params = null;
            }

            else if (!FestivalParams.isFestivalOnlineArea(area)) {
                VLog.e(TAG, "area invalid, to check the areas supported from AreaCode");
                params = null;
            }

            else if (language == null) {
                VLog.e(TAG, "language invalid");
                params = null;
            }

            else {
                // Reached only when all three checks pass; the builder's VivoTime references are
                // handed over as they are, through plain assignments in the setters.
                params = new FestivalParams();
                params.setArea(area);
                params.setEndDate(end);
                params.setStartDate(start);
                // The Locale is stored in its string form, e.g. Locale.US becomes "en_US".
                params.setLanguage(language.toString());
            }
            return params;
        }

        /**
         * Queried area code, an area not supported makes {@link #create()} return null
         * @param area String, abbreviation of {@link AreaCode}
         * @return Builder
         */
        public Builder setArea(String area) {
            this.area = area;
            return this;
        }

        /**
         * The end of the period
         * @param end the period end
         * @return Builder
         */
        public Builder setEnd(VivoTime end) {
            this.end = end;
            return this;
        }

        /**
         * Queried language
         * @param language Locale
         * @return Builder
         */
        public Builder setLanguage(Locale language) {
            this.language = language;
            return this;
        }

        /**
         * The start of the period
         * @param start the period start
         * @return Builder
         */
        public Builder setStart(VivoTime start) {
            this.start = start;
            return this;
        }
    }

    public String getArea() {
        return area;
    }

    public VivoTime getEndDate() {
        return endDate;
    }

    public String getLanguage() {
        return language;
    }

    public VivoTime getStartDate() {
        return startDate;
    }

    /**
     * These public setters let a caller change an instance after create() without the Builder's
     * checks, so values read back from the getters are not guaranteed to satisfy them.
     */
    public void setArea(String area) {
        this.area = area;
    }

    public void setEndDate(VivoTime endDate) {
        this.endDate = endDate;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStartDate(VivoTime startDate) {
        this.startDate = startDate;
    }

    /**
     * Private, so instances come only from Builder.create().
     */
    private FestivalParams() {}
}
