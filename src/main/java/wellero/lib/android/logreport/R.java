package wellero.lib.android.logreport;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090001;
        public static final int activity_vertical_margin=0x7f090002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020144;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int activity_main=0x7f040024;
        public static final int fragment_main=0x7f04004b;
    }
    public static final class string {
        public static final int action_settings=0x7f080018;
        public static final int app_name=0x7f08001b;
        public static final int debug_hash_key=0x7f08002e;
        public static final int hello_world=0x7f08004f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0006;
        public static final int AppTheme=0x7f0b0003;
    }
}
