package com.velrotro.spocket;

public final class R {
    public static final class anim {
        public static final int page_left_in=0x7f040000;
        public static final int page_left_out=0x7f040001;
        public static final int page_right_in=0x7f040002;
        public static final int page_right_out=0x7f040003;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020019;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
