package com.telderio.sdk.db;

public final class R {
    public static final class raw {
        public static final int schema_clock_records=0x7f060001;
        public static final int schema_last_clocktime=0x7f060002;
        public static final int schema_my_group=0x7f060003;
        public static final int schema_personal_alert=0x7f060004;
        public static final int schema_readed_my_alerts=0x7f060005;
        public static final int schema_system_alert=0x7f060006;
    }
}
