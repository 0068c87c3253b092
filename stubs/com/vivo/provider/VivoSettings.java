package com.vivo.provider;

/** Stand-in for the vendor framework's settings names: the keys of its system settings. */
public final class VivoSettings {

    private VivoSettings() {
    }

    public static final class System {

        public static final String USE_THAI_CALENDAR = "use_thai_calendar";
        public static final String VISIT_MODE = "visit_mode";
        public static final String BBK_CUR_FONT_TYPE = "bbk_cur_font_type";

        private System() {
        }
    }
}
