package com.velrotro.airmate.ui;

public final class R {
    public static final class anim {
        public static final int page_left_in=0x7f040000;
        public static final int page_left_out=0x7f040001;
        public static final int page_right_in=0x7f040002;
        public static final int page_right_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int airGreen=0x7f080007;
        public static final int black=0x7f080003;
        public static final int blue=0x7f080005;
        public static final int bluegray=0x7f080006;
        public static final int darkgray=0x7f080000;
        public static final int dehumidifierBlue=0x7f08000a;
        public static final int fanBlue=0x7f08000b;
        public static final int heaterOrange=0x7f080008;
        public static final int heaterOrangeBottom=0x7f080009;
        public static final int sgray=0x7f080001;
        public static final int transblack=0x7f080004;
        public static final int white=0x7f080002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        public static final int font_size_25=0x7f090021;
        public static final int font_size_30=0x7f090020;
        public static final int font_size_default=0x7f090028;
        public static final int font_size_large=0x7f090025;
        public static final int font_size_msmall=0x7f09002a;
        public static final int font_size_normal=0x7f090026;
        public static final int font_size_small=0x7f090029;
        public static final int font_size_xlarge=0x7f090024;
        public static final int font_size_xsmall=0x7f090027;
        public static final int font_size_xxlarge=0x7f090023;
        public static final int font_size_xxxlarge=0x7f090022;
        public static final int font_size_xxxxlarge=0x7f09001f;
        public static final int font_size_xxxxxlarge=0x7f09001e;
        public static final int space_size_default=0x7f090017;
        public static final int space_size_large=0x7f090019;
        public static final int space_size_normal=0x7f090018;
        public static final int space_size_small=0x7f090016;
        public static final int space_size_xlarge=0x7f09001a;
        public static final int space_size_xxlarge=0x7f09001b;
        public static final int space_size_xxxlarge=0x7f09001c;
        public static final int space_size_xxxxlarge=0x7f09001d;
        public static final int value10=0x7f090012;
        public static final int value100=0x7f090004;
        public static final int value12=0x7f090011;
        public static final int value15=0x7f090010;
        public static final int value16=0x7f09000f;
        public static final int value170=0x7f090003;
        public static final int value18=0x7f09000e;
        public static final int value20=0x7f09000d;
        public static final int value200=0x7f090002;
        public static final int value25=0x7f09000c;
        public static final int value3=0x7f090015;
        public static final int value30=0x7f09000b;
        public static final int value35=0x7f09000a;
        public static final int value40=0x7f090008;
        public static final int value45=0x7f090009;
        public static final int value5=0x7f090014;
        public static final int value50=0x7f090007;
        public static final int value55=0x7f090006;
        public static final int value60=0x7f090005;
        public static final int value8=0x7f090013;
    }
    public static final class drawable {
        public static final int air_confirm_selector=0x7f020000;
        public static final int air_return_selector=0x7f020001;
        public static final int airbg=0x7f020002;
        public static final int btn_deepblue_selector=0x7f020003;
        public static final int btn_fanblue_selector=0x7f020004;
        public static final int btn_grayblue_selector=0x7f020005;
        public static final int btn_orange_selector=0x7f020006;
        public static final int btn_white_selector=0x7f020007;
        public static final int btndeepblue=0x7f020008;
        public static final int btndeepblue_press=0x7f020009;
        public static final int btnfanblue=0x7f02000a;
        public static final int btnfanblue_press=0x7f02000b;
        public static final int btngrayblue=0x7f02000c;
        public static final int btngrayblue_press=0x7f02000d;
        public static final int btnorange=0x7f02000e;
        public static final int btnorange_press=0x7f02000f;
        public static final int btnwhite=0x7f020010;
        public static final int btnwhite_press=0x7f020011;
        public static final int confirm_selector=0x7f020012;
        public static final int dehumidifierbg=0x7f020013;
        public static final int fanbg=0x7f020014;
        public static final int heater_confirm_selector=0x7f020015;
        public static final int heater_return_selector=0x7f020016;
        public static final int heaterbg=0x7f020017;
        public static final int humidifierbg=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int icon_confirm=0x7f02001a;
        public static final int icon_confirm_air=0x7f02001b;
        public static final int icon_confirm_heater=0x7f02001c;
        public static final int icon_confirmp=0x7f02001d;
        public static final int icon_return=0x7f02001e;
        public static final int icon_return_air=0x7f02001f;
        public static final int icon_return_heater=0x7f020020;
        public static final int return_selector=0x7f020021;
        public static final int returnp=0x7f020022;
    }
    public static final class id {
        public static final int bt_confirm=0x7f0b0002;
        public static final int ll_bottom=0x7f0b0001;
        public static final int pv_hour=0x7f0b0009;
        public static final int pv_minute=0x7f0b000b;
        public static final int rl_title=0x7f0b0003;
        public static final int rl_top=0x7f0b0000;
        public static final int tvBaseBack=0x7f0b0004;
        public static final int tvBaseRight=0x7f0b0006;
        public static final int tvBaseTitle=0x7f0b0005;
        public static final int tv_divider=0x7f0b0007;
        public static final int tv_hour=0x7f0b0008;
        public static final int tv_minute=0x7f0b000a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_timepicker=0x7f030001;
        public static final int bar_title=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int click=0x7f050000;
        public static final int clicksound=0x7f050001;
        public static final int snd129=0x7f050002;
        public static final int study_voice=0x7f050003;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int closeTime=0x7f06000b;
        public static final int deleteTiming=0x7f060005;
        public static final int hello_world=0x7f060001;
        public static final int hour=0x7f060008;
        public static final int minute=0x7f060009;
        public static final int openTime=0x7f06000a;
        public static final int save=0x7f060007;
        public static final int saveTiming=0x7f060006;
        public static final int timingClose=0x7f060003;
        public static final int timingOpne=0x7f060004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
