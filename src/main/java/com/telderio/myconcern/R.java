package com.telderio.myconcern;

public final class R {
	public static final class id {
        public static final int clock_list_fragment=0x7f0e031f;
    }
    public static final class layout {
        public static final int layout_my_concern=0x7f0400fc;
    }
    public static final class string {
    	public static final int my_concern_name=0x7f08038e;
    }
}
