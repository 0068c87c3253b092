package com.evmerel.calendar.sdk;

public final class R {

    private R() {
    }

    public static final class array {
        public static final int calendarsdk_Thai_DateWord = 2130903043;
        public static final int calendarsdk_Thai_Date_day = 2130903044;
        public static final int calendarsdk_Thai_Date_month = 2130903045;
        public static final int calendarsdk_animal_years = 2130903046;
        public static final int calendarsdk_celestial_stem = 2130903047;
        public static final int calendarsdk_heavenly_branchs = 2130903048;
        public static final int calendarsdk_heavenly_stems = 2130903049;
        public static final int calendarsdk_holiday_date_apr = 2130903050;
        public static final int calendarsdk_holiday_date_aug = 2130903051;
        public static final int calendarsdk_holiday_date_dec = 2130903052;
        public static final int calendarsdk_holiday_date_feb = 2130903053;
        public static final int calendarsdk_holiday_date_jan = 2130903054;
        public static final int calendarsdk_holiday_date_july = 2130903055;
        public static final int calendarsdk_holiday_date_june = 2130903056;
        public static final int calendarsdk_holiday_date_mar = 2130903057;
        public static final int calendarsdk_holiday_date_may = 2130903058;
        public static final int calendarsdk_holiday_date_nov = 2130903059;
        public static final int calendarsdk_holiday_date_oct = 2130903060;
        public static final int calendarsdk_holiday_date_sept = 2130903061;
        public static final int calendarsdk_lunar_days_prefix = 2130903120;
        public static final int calendarsdk_lunar_days_suffix = 2130903121;
        public static final int calendarsdk_lunar_holiday = 2130903122;
        public static final int calendarsdk_lunar_holiday_date = 2130903123;
        public static final int calendarsdk_lunar_months = 2130903066;
        public static final int calendarsdk_simple_gregorian_holiday_apr = 2130903067;
        public static final int calendarsdk_simple_gregorian_holiday_aug = 2130903068;
        public static final int calendarsdk_simple_gregorian_holiday_dec = 2130903069;
        public static final int calendarsdk_simple_gregorian_holiday_feb = 2130903070;
        public static final int calendarsdk_simple_gregorian_holiday_jan = 2130903071;
        public static final int calendarsdk_simple_gregorian_holiday_july = 2130903072;
        public static final int calendarsdk_simple_gregorian_holiday_june = 2130903073;
        public static final int calendarsdk_simple_gregorian_holiday_mar = 2130903074;
        public static final int calendarsdk_simple_gregorian_holiday_may = 2130903075;
        public static final int calendarsdk_simple_gregorian_holiday_nov = 2130903076;
        public static final int calendarsdk_simple_gregorian_holiday_oct = 2130903077;
        public static final int calendarsdk_simple_gregorian_holiday_sept = 2130903078;
        public static final int calendarsdk_solar_term = 2130903079;
        public static final int calendarsdk_terrestrial_branch = 2130903080;
        public static final int calendarsdk_vivo_day_name = 2130903081;
        public static final int calendarsdk_vivo_month_name = 2130903082;
        public static final int calendarsdk_year_name = 2130903083;

        private array() {
        }
    }

    public static final class string {
        public static final int calendarsdk_autumnal_equinox = 2131755213;
        public static final int calendarsdk_farther_day = 2131755214;
        public static final int calendarsdk_harvest_festival_long = 2131755215;
        public static final int calendarsdk_harvest_festival_short = 2131755216;
        public static final int calendarsdk_month = 2131755217;
        public static final int calendarsdk_mother_day = 2131755218;
        public static final int calendarsdk_national_memorial_day_long = 2131755219;
        public static final int calendarsdk_national_memorial_day_short = 2131755220;
        public static final int calendarsdk_per_leapmonth = 2131755221;
        public static final int calendarsdk_spring_eve = 2131755222;
        public static final int calendarsdk_thanks_giving_day = 2131755223;
        public static final int calendarsdk_year = 2131755224;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131951622;

        private xml() {
        }
    }
}
